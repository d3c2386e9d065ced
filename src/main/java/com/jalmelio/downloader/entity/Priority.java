/*
 * Task priorities; IMMEDIATELY has ordinal 0 and LOW has ordinal 3.
 */
package com.jalmelio.downloader.entity;

/**
 * 任务优先级，由高到低
 */
public enum Priority {
	IMMEDIATELY, HIGH, NORMAL, LOW
}
