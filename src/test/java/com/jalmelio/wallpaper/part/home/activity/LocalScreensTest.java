/*
 * Tests the local screens against files written into the app's video and wallpaper folders. The
 * @Before method empties both folders, writes two .mxv videos and two JPEG pictures, and reruns
 * LivePaperManager.init so its lists include them. Tests then open LocalActivity, read its tabs
 * through list and paths, open previews with open, and hand a finished preview's result back with
 * returnResult. PhoneVideos serves the media store rows for the phone's videos screen. The
 * AppPrefs values video_path, is_wallpaper and open_voice are reset before each test and read
 * afterwards to see what use and delete did, and wallpaperCommands drains the services started on
 * the application.
 */
package com.jalmelio.wallpaper.part.home.activity;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.DisplayUtils;
import com.jalmelio.wallpaper.common.display.Md5Utils;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.fragment.MyPhoneVideoFragment;
import com.jalmelio.wallpaper.part.home.model.FileVideoModel;
import com.jalmelio.wallpaper.part.home.service.MovieLiveWallpaperMeixiuService;
import com.jalmelio.wallpaper.part.home.view.MXDialog;
import com.jalmelio.wallpaper.part.preview.activity.LocalPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local screen from the home's local icon: downloaded videos and pictures, the phone's videos, use, delete. */
@RunWith(RobolectricTestRunner.class)
public class LocalScreensTest {

    /**
     * Obtained afresh by AppHost.device() before each test.
     */
    private Application app;
    /**
     * Paths written before each test, a before b; tests compare the rows' files against these.
     */
    private final List<String> videos = new ArrayList<>(), pictures = new ArrayList<>();

    @Before
    public void twoDownloadedVideosAndTwoPictures() throws Exception {
        app = AppHost.device();
        // Only direct entries are deleted, and File.delete fails on a folder that is not empty,
        // which is why the nested-picture test removes its own folder.
        for (String dir : new String[]{Constants.StoragePaths.videoDir, Constants.StoragePaths.wallpaperDir}) {
            File[] earlier = new File(dir).listFiles();
            // listFiles gives null when the folder does not exist yet, which the loop condition
            // covers.
            for (int i = 0; earlier != null && i < earlier.length; i++) {
                earlier[i].delete();
            }
        }
        for (String name : new String[]{"a", "b"}) {
            videos.add(file(Constants.StoragePaths.videoDir + name + ".mxv", null));
            // Each picture is a real 90x160 JPEG, so the preview can decode it and report its
            // width.
            pictures.add(file(Constants.StoragePaths.wallpaperDir + name + ".jpg",
                    Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888)));
        }
        // The files came after the app's start, whose LivePaperManager.init scans the folders: scan again. The list
        // of downloaded videos an earlier test left behind is dropped.
        LivePaperManager.pendingFiles = new ArrayList<>();
        LivePaperManager.init(app);
        // An empty video_path means no local file is the current wallpaper, which would otherwise
        // block its delete.
        AppPrefs.getInstance(app).putString("video_path", "");
        AppPrefs.getInstance(app).putBoolean("is_wallpaper", false);
        AppPrefs.getInstance(app).putBoolean("open_voice", false);
    }

    @Test
    public void theHomesLocalIconListsTheDownloadedVideosAndPictures() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_local_view).performClick();
        LocalActivity local = AppHost.follow(home, LocalActivity.class);
        RecyclerView videoList = list(local, 0);
        // Three items: a header at position 0 (it holds header_item_layout), then the two videos.
        assertEquals(3, videoList.getAdapter().getItemCount());
        assertNotNull(videoList.getChildAt(0).findViewById(R.id.header_item_layout));
        // Compared as sets, since the order of the two files in the list is not checked.
        assertEquals(new HashSet<>(videos), paths(local, 0, 1, 2));
        assertEquals(2, list(local, 1).getAdapter().getItemCount());
        assertEquals(new HashSet<>(pictures), paths(local, 1, 0, 1));
    }

    @Test
    public void thePhoneListShowsMediaStoreVideosOfOneSecondOrMoreWithThumbnails() throws Exception {
        // Both files exist on disk, since the rows below carry their paths in the DATA column.
        String clip = file(app.getFilesDir() + "/clip.mp4", null), blink = file(app.getFilesDir() + "/blink.mp4", null);
        // Values follow PhoneVideos' columns: _ID, TITLE, DISPLAY_NAME, DATA, DURATION in ms,
        // SIZE; 2000 and 999 fall on either side of one second.
        PhoneVideos.rows = new Object[][]{{1, "clip", "clip.mp4", clip, 2000, 3L}, {2, "blink", "blink.mp4", blink, 999, 3L}};
        Robolectric.setupContentProvider(PhoneVideos.class, MediaStore.AUTHORITY);
        // The frame the system's decoder gives for the clip.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 1000000 µs, one second into the clip.
        ShadowMediaMetadataRetriever.addFrame(clip, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

        LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
        list(local, 0).getChildAt(0).findViewById(R.id.header_item_layout).performClick();
        MyVideoActivity phone = AppHost.follow(local, MyVideoActivity.class);
        RecyclerView phoneList = phone.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> phoneList.getAdapter() != null, 5000);
        // The 999 ms clip is left out.
        assertEquals(1, phoneList.getAdapter().getItemCount());
        // The thumbnail is named by the md5 of the video's path in thumbDir, and it is written
        // asynchronously, hence the wait.
        File thumb = new File(Constants.StoragePaths.thumbDir + Md5Utils.md5(clip) + ".jpg");
        AppHost.waitFor(thumb::exists, 5000);

        // Its preview deletes the phone's file and its thumbnail; the list goes empty.
        LocalPreviewActivity preview = open(phone, phoneList.getChildAt(0));
        preview.findViewById(R.id.video_delete).performClick();
        assertFalse(new File(clip).exists() || thumb.exists());
        returnResult(phone, preview);
        assertEquals(0, phoneList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.empty_view).getVisibility());

        // Switched to the downloaded videos, their header spans the whole row.
        assertFalse(((MyPhoneVideoFragment) phone.getSupportFragmentManager().findFragmentById(R.id.local_frame)).update());
        AppHost.waitFor(() -> phoneList.getChildCount() == 3, 5000);
        // A span size of 3 on the first child means the header spans the grid's whole row.
        assertEquals(3, ((GridLayoutManager.LayoutParams) phoneList.getChildAt(0).getLayoutParams()).getSpanSize());
    }

    @Test
    public void noDownloadedPicturesAreAnEmptyListNotAnError() throws Exception {
        // With no downloaded files, the result must still arrive as one empty list; an error would
        // record null and print as [null].
        LivePaperManager.videoFiles = new ArrayList<>();
        List<List<VideoBean>> answers = new ArrayList<>();
        new FileVideoModel().loadVideos(app, true).subscribe(answers::add, e -> answers.add(null));
        AppHost.waitFor(() -> !answers.isEmpty(), 5000);
        // One emitted empty list prints as [[]].
        assertEquals("[[]]", answers.toString());
    }

    @Test
    public void useOnAVideoAsksForTheSoundThenOpensTheLiveWallpaperChooser() throws Exception {
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
        LocalPreviewActivity preview = open(local, list(local, 0).getChildAt(1));
        VideoBean video = preview.getIntent().getParcelableExtra("video");
        // getBooleanExtra defaults to true here, so the extra must be present and false for a
        // preview opened from the video tab.
        assertFalse(preview.getIntent().getBooleanExtra("is_wallpaper", true));
        preview.findViewById(R.id.use_video).performClick();
        ((MXDialog) ShadowDialog.getLatestDialog()).okBtn.performClick();

        AppPrefs prefs = AppPrefs.getInstance(app);
        // OK in the sound dialog stores open_voice as true.
        assertTrue(prefs.getBoolean("open_voice", false));
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // With the app's wallpaper not running, use opens the system chooser with the app's live
        // wallpaper service preselected.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, MovieLiveWallpaperMeixiuService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The chosen video's url is stored in video_path, and is_wallpaper stays false for a
        // video.
        assertEquals(video.url, prefs.getString("video_path"));
        assertFalse(prefs.getBoolean("is_wallpaper", true));
    }

    @Test
    public void useWhileTheAppsWallpaperRunsTellsItsService() throws Exception {
        // Makes the app's live wallpaper the current one, so use sends commands to its service
        // instead of opening the chooser.
        AppHost.chooseOurLiveWallpaper();
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
        AppPrefs prefs = AppPrefs.getInstance(app);

        // A video, silent: the sound setting, then the video.
        LocalPreviewActivity video = open(local, list(local, 0).getChildAt(1));
        video.findViewById(R.id.use_video).performClick();
        ((MXDialog) ShadowDialog.getLatestDialog()).cancelBtn.performClick();
        assertFalse(prefs.getBoolean("open_voice", true));
        // Using the video sends wallpaper_set 2 and then 3, in that order; Cancel left open_voice
        // false.
        assertEquals(Arrays.asList(2, 3), wallpaperCommands());
        assertTrue(videos.contains(prefs.getString("video_path")));

        // A picture shows in its scroll view and becomes the wallpaper.
        LocalPreviewActivity picture = open(local, list(local, 1).getChildAt(0));
        ImageView shown = picture.findViewById(R.id.wallpaper);
        AppHost.waitFor(() -> shown.getDrawable() != null, 2000);
        // Width 90 is the picture's own, so the shown bitmap is the file written before the test.
        assertEquals(90, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, picture.findViewById(R.id.video_layout).getVisibility());
        picture.findViewById(R.id.use_video).performClick();
        // A picture sends only 3 and sets is_wallpaper.
        assertEquals(Arrays.asList(3), wallpaperCommands());
        assertTrue(pictures.contains(prefs.getString("video_path")));
        assertTrue(prefs.getBoolean("is_wallpaper", false));
    }

    @Test
    public void deleteRemovesTheFilesAndTheRow() throws Exception {
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
        LocalPreviewActivity video = open(local, list(local, 0).getChildAt(2));
        // A downloaded video's file is its url; for a picture it is localPreview, read below.
        String url = ((VideoBean) video.getIntent().getParcelableExtra("video")).url;
        video.findViewById(R.id.video_delete).performClick();
        assertFalse(new File(url).exists());
        returnResult(local, video);
        // The header plus the one video left.
        assertEquals(2, list(local, 0).getAdapter().getItemCount());
        assertFalse(paths(local, 0, 1).contains(url));

        LocalPreviewActivity picture = open(local, list(local, 1).getChildAt(0));
        String path = ((VideoBean) picture.getIntent().getParcelableExtra("video")).localPreview;
        picture.findViewById(R.id.video_delete).performClick();
        assertFalse(new File(path).exists());
        returnResult(local, picture);
        assertEquals(1, list(local, 1).getAdapter().getItemCount());
        assertFalse(paths(local, 1, 0).contains(path));
    }

    /** Turned (recreated), the local screen's tabs are the lists it shows, and a delete's result reaches them. */
    @Test
    public void aTurnedLocalScreenStillTakesTheDeleteResult() throws Exception {
        // recreate() rebuilds the activity as a rotation would; list reads the tabs through the
        // activity's videoFragment and wallpaperFragment fields, so this checks that those are the
        // fragments shown after the rebuild.
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().recreate().get();
        LocalPreviewActivity video = open(local, list(local, 0).getChildAt(2));
        String url = ((VideoBean) video.getIntent().getParcelableExtra("video")).url;
        video.findViewById(R.id.video_delete).performClick();
        returnResult(local, video);
        assertEquals(2, list(local, 0).getAdapter().getItemCount());
        assertFalse(paths(local, 0, 1).contains(url));
    }

    /** Turned (recreated), the phone's videos screen shows one list, not a second one over it. */
    @Test
    public void aTurnedPhoneVideoScreenShowsOneList() throws Exception {
        MyVideoActivity phone = Robolectric.buildActivity(MyVideoActivity.class).setup().recreate().get();
        // local_frame must hold exactly one child after the rebuild.
        assertEquals(1, ((ViewGroup) phone.findViewById(R.id.local_frame)).getChildCount());
    }

    @Test
    public void theVideoSetAsTheWallpaperIsNotDeleted() throws Exception {
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
        LocalPreviewActivity preview = open(local, list(local, 0).getChildAt(1));
        String url = ((VideoBean) preview.getIntent().getParcelableExtra("video")).url;
        // Marks this video as the current wallpaper.
        AppPrefs.getInstance(app).putString("video_path", url);
        preview.findViewById(R.id.video_delete).performClick();
        // The delete is refused with a toast; the file stays and the preview stays open.
        assertEquals(app.getString(R.string.delete_dip_tongvideo), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(url).exists());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void anOldIndexEntryWhoseFileNameHasNoDotIsMovedOnTheNextStart() throws Exception {
        String cover = file(app.getFilesDir() + "/cover.jpg", null);
        File index = new File(Constants.StoragePaths.videoCacheIndex);
        // An index in the old JSON form with one entry whose URL's last segment, clip, has no
        // extension.
        Files.write(index.toPath(), ("[{\"file\":\"https://contents.example/media/clip\",\"localPreview\":\"" + cover + "\"}]").getBytes());
        LivePaperManager.init(app);
        assertFalse(index.exists());
        // init turns the entry into clip.mxi in the video folder and removes the index.
        assertTrue(new File(Constants.StoragePaths.videoDir + "clip.mxi").exists());
    }

    @Test
    public void aPreviewWithoutAVideoClosesAtOnce() {
        // create() alone is enough: with no video extra, the preview finishes in onCreate.
        assertTrue(Robolectric.buildActivity(LocalPreviewActivity.class).create().get().isFinishing());
    }

    @Test
    public void onlyAPictureNarrowerThanThreeToFiveFillsTheScreensWidth() throws Exception {
        // 120x160 is 0.75 wide per unit of height, wider than 3:5 (0.6); the 90x160 picture from
        // before the test is 0.5625, narrower.
        String portrait = file(Constants.StoragePaths.wallpaperDir + "c.jpg", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888));
        for (String path : new String[]{portrait, pictures.get(0)}) {
            VideoBean picture = new VideoBean();
            picture.localPreview = path;
            Intent open = new Intent(app, LocalPreviewActivity.class).putExtra("video", picture).putExtra("is_wallpaper", true);
            ImageView shown = Robolectric.buildActivity(LocalPreviewActivity.class, open).setup().get().findViewById(R.id.wallpaper);
            AppHost.waitFor(() -> shown.getDrawable() != null, 2000);
            // Only the narrower picture is stretched to the screen width; the other keeps
            // WRAP_CONTENT.
            assertEquals(path.equals(portrait) ? ViewGroup.LayoutParams.WRAP_CONTENT : DisplayUtils.getScreenWidth(),
                    shown.getLayoutParams().width);
        }
    }

    /** A picture in a folder inside the pictures' folder is listed too. */
    @Test
    public void picturesInAFolderWithinAreListedToo() throws Exception {
        // c.jpg goes in the more folder inside wallpaperDir; init must scan into that folder for
        // the list to reach 3.
        File inner = new File(file(Constants.StoragePaths.wallpaperDir + "more/c.jpg",
                Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888)));
        try {
            LivePaperManager.init(app);
            LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
            assertEquals(3, list(local, 1).getAdapter().getItemCount());
        } finally {
            // The file goes first, then its now empty folder, so later tests see only the four
            // files written before each test.
            inner.delete();
            inner.getParentFile().delete();
        }
    }

    /** The tab's list, once loaded. */
    private static RecyclerView list(LocalActivity local, int tab) throws InterruptedException {
        ((ViewPager) local.findViewById(R.id.vp_fragment_tab)).setCurrentItem(tab);
        // The activity's videoFragment and wallpaperFragment fields give the fragments of tab 0
        // and tab 1.
        RecyclerView list = (tab == 0 ? local.videoFragment : local.wallpaperFragment).getView().findViewById(R.id.recycler_view);
        // Loaded means an adapter exists and each item has a laid-out child, so every row can be
        // read with getChildAt.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount(), 5000);
        return list;
    }

    /** The files the tab's rows show (a video's file, a picture's). */
    private static HashSet<String> paths(LocalActivity local, int tab, int... rows) throws InterruptedException {
        RecyclerView list = list(local, tab);
        HashSet<String> paths = new HashSet<>();
        for (int row : rows) {
            // Each tap starts the preview for a result; getNextStartedActivityForResult consumes
            // it, so the next tap's intent is read next.
            list.getChildAt(row).findViewById(R.id.local_image).performClick();
            ShadowActivity.IntentForResult next = shadowOf(local).getNextStartedActivityForResult();
            VideoBean bean = next.intent.getParcelableExtra("video");
            // A video's file is its url, a picture's its localPreview.
            paths.add(tab == 0 ? bean.url : bean.localPreview);
        }
        return paths;
    }

    /** A tap on the row opens its preview for result 5000. */
    private static LocalPreviewActivity open(Activity host, View row) {
        row.findViewById(R.id.local_image).performClick();
        // peek leaves the intent in place for follow to build the preview from.
        assertEquals(5000, shadowOf(host).peekNextStartedActivityForResult().requestCode);
        return AppHost.follow(host, LocalPreviewActivity.class);
    }

    /** The finished preview's result, handed back to the screen that started it. */
    private static void returnResult(Activity host, LocalPreviewActivity preview) {
        assertTrue(preview.isFinishing());
        // The preview's own intent, result code and result data are handed to the host as the
        // delivered result.
        shadowOf(host).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    /** The wallpaper_set commands the app's wallpaper service was sent since the last call. */
    private List<Integer> wallpaperCommands() {
        List<Integer> commands = new ArrayList<>();
        // Drains every started service, so the next call sees only newer ones; services of other
        // classes are dropped.
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
            if (MovieLiveWallpaperMeixiuService.class.getName().equals(sent.getComponent().getClassName())) {
                // 0 when the extra is missing.
                commands.add(sent.getIntExtra("wallpaper_set", 0));
            }
        }
        return commands;
    }

    private static String file(String path, Bitmap picture) throws Exception {
        // Parent folders are created, including the nested folder for the subfolder test.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (picture != null) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // Files without a picture get the same fixed eight bytes.
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        return path;
    }

    /** The system's media store: the rows of the phone's videos. */
    public static class PhoneVideos extends ContentProvider {
        /**
         * Set by the test before the provider is registered; each query returns all rows, whatever
         * the uri, projection, selection or order.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The column order must match the order of each row's values.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
