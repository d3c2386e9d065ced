/*
 * Checks the video cache's answer for one media URL before and after caching. With no cached file
 * it returns the URL itself while the file downloads into the cache folder under the MD5 of the
 * URL. Once that file exists whole, it returns the file's path.
 */
package com.jalmelio.wallpaper.app;

import android.app.Application;

import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.common.display.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** The video players' cache: a media URL plays from the network until its whole file is in the cache folder. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    @Test
    public void aMediaUrlIsPlayedFromTheNetworkUntilItsFileIsCached() throws Exception {
        Application app = AppHost.device();
        String url = "https://contents.example/media/video_103.mp4";
        File cached = new File(Constants.StoragePaths.cacheDir, Md5Utils.md5(url));
        // Clears any file left by an earlier run so the first lookup misses.
        cached.delete();
        assertEquals(url, AppApplication.getVideoCache(app).getProxyUrl(url));
        AppHost.waitFor(cached::exists, 10000);
        assertEquals(new File("stubs/server/media/video_103.mp4").length(), cached.length());
        assertEquals(cached.getAbsolutePath(), AppApplication.getVideoCache(app).getProxyUrl(url));
    }
}
