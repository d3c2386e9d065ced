/*
 * Process-wide singleton, created eagerly at class load, that holds one instance of each of the
 * three state objects. Only the tag selection state has a getter.
 */
package com.jalmelio.wallpaper.part.state;

public class AppState {
    private static AppState instance = new AppState();
    private WallpaperState wallpaperState;
    private VideoState videoState;
    private TagSelectionState tagState;

    private AppState() {
        wallpaperState = new WallpaperState();
        videoState = new VideoState();
        tagState = new TagSelectionState();
    }

    public static AppState getInstance() {
        return instance;
    }

    public TagSelectionState getTagState() {
        return tagState;
    }
}
