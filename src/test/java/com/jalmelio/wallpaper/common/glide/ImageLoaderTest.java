/*
 * Loads images through RecyclingImageView and Glide against the StubServer, which starts once for
 * the class, and waits until the view gets a drawable. The tests cover a plain URL, a round crop,
 * a resource given by id, and Glide's on-disk source file looked up by URL.
 */
package com.jalmelio.wallpaper.common.glide;

import android.app.Activity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideCacheFiles;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.wallpaper.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's image loading on Glide, set up by CustomGlideModule from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private static final String URL = "https://contents.example/media/video_101.png";
    private Activity activity;
    private RecyclingImageView view;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Each test gets a fresh activity holding the view at 90x160, so Glide has a size to load for.
     */
    @Before
    public void showView() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new RecyclingImageView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(90, 160));
    }

    @Test
    public void urlFromTheServerIsShown() throws Exception {
        view.setImageUrl(URL);

        AppHost.waitFor(() -> view.getDrawable() != null, 5000);
        // The request reached the server at the file's path.
        assertTrue(StubServer.received().stream().anyMatch(r -> r.path.equals("/media/video_101.png")));
    }

    @Test
    public void roundImageIsCutToACircle() throws Exception {
        // The query gives this load its own cache key, apart from the plain URL.
        view.setImageUrl(URL + "?round", CacheConfig.LoadType.NET, CacheConfig.ShowType.ROUND);

        AppHost.waitFor(() -> view.getDrawable() != null, 5000);
        assertTrue(((RoundedBitmapDrawable) view.getDrawable()).isCircular());
    }

    @Test
    public void resourceIsLoadedByItsNumericId() throws Exception {
        // The resource id is passed as a decimal string with LoadType.RESOURCE.
        view.loadImage("2130903068", CacheConfig.LoadType.RESOURCE);

        AppHost.waitFor(() -> view.getDrawable() != null, 5000);
    }

    @Test
    public void cachedSourceFileIsFoundByUrl() throws Exception {
        String url = URL + "?cached";
        AtomicReference<File> downloaded = new AtomicReference<>();
        // downloadOnly stores the original bytes in Glide's disk cache and hands back that file.
        Glide.with(activity).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> animation) {
                downloaded.set(resource);
            }
        });
        AppHost.waitFor(() -> downloaded.get() != null, 5000);

        assertEquals(downloaded.get().getAbsolutePath(), GlideCacheFiles.getSourcePath(activity, url));
        // A URL that was never loaded gets an empty string, not null.
        assertEquals("", GlideCacheFiles.getSourcePath(activity, URL + "?never-loaded"));
    }
}
