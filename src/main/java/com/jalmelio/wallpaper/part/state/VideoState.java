/*
 * Empty java.util.Observable subclass, created and held by AppState.
 */
package com.jalmelio.wallpaper.part.state;

import java.util.Observable;

public class VideoState extends Observable {
}
