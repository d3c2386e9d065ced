/*
 * Observable holder for a selected position and its sub-tag data, reached through AppState.
 */
package com.jalmelio.wallpaper.part.state;

import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO;

import java.util.Observable;

public class TagSelectionState extends Observable {
    public int position;

    public TagsPOJO.SubTags subTags;
}
