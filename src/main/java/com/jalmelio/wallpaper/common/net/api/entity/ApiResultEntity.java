package com.jalmelio.wallpaper.common.net.api.entity;

/**
 * The server's response envelope; ApiResultFunction accepts only code 200 and hands on data.
 */
public class ApiResultEntity<T> {

    public int code;
    public String message;
    public T data;
}
