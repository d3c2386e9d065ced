package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this class, which Android 15 (the SDK 35
 * runtime the tests use) does not have; without it the first use of WallpaperManager fails to load.
 */
public final class WallpaperDescription {
}
