package com.jalmelio.wallpaper.part.preview.theme;

/**
 * The answer of Theme.Show.
 */
public class ThemeDetailsPOJO {

    public ThemePOJO theme;
}
