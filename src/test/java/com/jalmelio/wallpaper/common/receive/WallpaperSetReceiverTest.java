/*
 * Sets a red 20x30 bitmap as the system wallpaper and sends the wallpaper-changed broadcast twice,
 * idling the main looper so the receiver runs each time. The first broadcast only clears the skip
 * flag. The second saves the picture to the wallpaper folder, records its path and the wallpaper
 * flag in AppPrefs, and starts the live wallpaper chooser for the app's service.
 */
package com.jalmelio.wallpaper.common.receive;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.part.home.service.MovieLiveWallpaperMeixiuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A static wallpaper set by anyone is kept and offered again as the app's live wallpaper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperSetReceiverTest.PeekingWallpaperManager.class)
public class WallpaperSetReceiverTest {

    /** Robolectric's WallpaperManager keeps the bitmap given to setBitmap but, unlike the system, doesn't peek it. */
    @Implements(WallpaperManager.class)
    public static class PeekingWallpaperManager extends ShadowWallpaperManager {
        /**
         * Returns the bitmap last set for the system wallpaper, or null when none is set, so code
         * that peeks the wallpaper sees what setBitmap stored.
         */
        @Implementation
        protected Drawable peekDrawable() {
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(null, bitmap);
        }
    }

    @Test
    public void aNewStaticWallpaperIsSavedAndOfferedAsTheLiveOne() throws Exception {
        Application app = AppHost.device();
        AppPrefs prefs = AppPrefs.getInstance(app);
        // The app's own clear of its live wallpaper leaves this flag: that change is skipped once.
        prefs.putBoolean("ugc_service_destroyed", true);
        Bitmap picture = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Robolectric's shadow keeps this bitmap, and peekDrawable above serves it back.
        WallpaperManager.getInstance(app).setBitmap(picture);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag set, the change is skipped and nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The default of true makes this pass only if false was actually stored.
        assertFalse(prefs.getBoolean("ugc_service_destroyed", true));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        File saved = new File(Constants.StoragePaths.wallpaperDir, "ugc_wallpaper_default.jpg");
        Bitmap kept = BitmapFactory.decodeFile(saved.getPath());
        // Decoding the saved file gives back the picture's 30 pixel height.
        assertEquals(30, kept.getHeight());
        assertEquals(saved.getPath(), prefs.getString("video_path"));
        // The default of false makes this pass only if true was stored.
        assertTrue(prefs.getBoolean("is_wallpaper", false));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, MovieLiveWallpaperMeixiuService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Started outside an activity, the chooser needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
