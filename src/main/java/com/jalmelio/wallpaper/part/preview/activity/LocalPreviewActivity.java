/*
 * Shows an item already saved on the device and lets the user apply or delete it, launching it
 * through PreviewPresenter. onCreate reads the VideoBean and flags from the launching Intent and
 * picks one of two modes. Video mode shows the VideoLayout and hides the scrolling image;
 * wallpaper mode hides the VideoLayout and decodes the local preview file into the image view.
 * Sound and play choices are saved to AppPrefs and, only while this app's live wallpaper is
 * active, sent to its service as an Intent with a "wallpaper_set" code. A session opened with from
 * equal to LIVE_PAPER_SERVICE hides back and delete and opens the settings dialog at once;
 * deleting returns flags to the caller through setResult.
 */
package com.jalmelio.wallpaper.part.preview.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalmelio.sdk.imageloader.BitmapUtils;
import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseActivity;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.DisplayUtils;
import com.jalmelio.wallpaper.common.display.FileUtils;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.view.MXDialog;
import com.jalmelio.wallpaper.part.preview.util.WallpaperActions;
import com.jalmelio.wallpaper.part.preview.presenter.PreviewPresenter;
import com.jalmelio.wallpaper.part.preview.widget.VideoLayout;
import com.jalmelio.wallpaper.util.ToastUtil;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.Properties;

public class LocalPreviewActivity extends BaseActivity implements View.OnClickListener, PreviewCallback {

    /**
     * True when the is_wallpaper extra marks the item as a still image; it selects the layout in
     * onCreate, what gets deleted, and the isvideo result flag.
     */
    private boolean isWallpaper = false;
    /**
     * Created in onCreate before any listener is attached, so every click path can use it to
     * launch the item.
     */
    private PreviewPresenter controller;
    /**
     * Read from the "video" extra; url is the video file path and localPreview the image path, and
     * onCreate closes the screen if the one its mode needs is null.
     */
    private VideoBean video;
    /**
     * For a video, makes onCreate notify the wallpaper service, clear the system wallpaper and
     * open the sound dialog without waiting for a click.
     */
    private boolean isNewLauncher = false;

    /**
     * 保存声音设置，壁纸服务已启用时通知服务
     */
    private void setVoiceEnabled(Boolean open_voice) {
        // Both branches log the same event name and differ only in the type property.
        Properties props = new Properties();
        props.setProperty("where", "local");
        if (!open_voice) {
            props.setProperty("type", "close_music");
            StatService.trackCustomKVEvent(getApplicationContext(), "resource_detail_setting_music_click", props);
            // The preference is stored before the service check, so the choice is kept even when
            // the live wallpaper is not running.
            AppPrefs.getInstance(getApplicationContext()).putBoolean("open_voice", false);

            // With no active live wallpaper of our own there is no service to notify, and the
            // LIVE_PAPER_SERVICE finish at the end is skipped as well.
            if (!isWallpaperServiceReady()) {
                return;
            }
            Intent intent = WallpaperHelper.createLiveWallpaperIntent(getApplicationContext());
            // Code 2 goes with sound turned off; the other branch sends 1 with sound turned on.
            intent.putExtra("wallpaper_set", 2);
            getApplicationContext().startService(intent);
        } else {
            props.setProperty("type", "open_music");
            StatService.trackCustomKVEvent(getApplicationContext(), "resource_detail_setting_music_click", props);
            AppPrefs.getInstance(getApplicationContext()).putBoolean("open_voice", true);

            if (!isWallpaperServiceReady()) {
                return;
            }
            Intent intent = WallpaperHelper.createLiveWallpaperIntent(getApplicationContext());
            intent.putExtra("wallpaper_set", 1);
            getApplicationContext().startService(intent);
        }

        // Only a session opened by the wallpaper service closes itself here; in-app previews stay
        // open for the launchVideo call that follows.
        if (from != null && from.equals("LIVE_PAPER_SERVICE")) {
            finish();
        }
    }

    /**
     * Sends the play state to the running live wallpaper, code 5 when isPlaying is true and 6 when
     * it is false, then closes the screen; it does nothing if our wallpaper is not active.
     */
    private void applyWallpaperSetting() {
        if (!isWallpaperServiceReady()) {
            return;
        } else {
            Intent intent = WallpaperHelper.createLiveWallpaperIntent(getApplicationContext());
            intent.putExtra("wallpaper_set", (isPlaying ? 5 : 6));
            getApplicationContext().startService(intent);
            finish();
        }
    }

    /**
     * True only when WallpaperHelper reports that the current live wallpaper belongs to this app.
     */
    private boolean isWallpaperServiceReady() {
        boolean isSetting = WallpaperHelper.isOwnWallpaperActive(getApplicationContext());
        return isSetting;
    }


    /**
     * Looked up before any early finish in onCreate, so the lifecycle methods at the end can
     * always call it.
     */
    private VideoLayout videoLayout;
    private Button useButton;
    private RecyclingImageView wallpaper_view;
    private HorizontalScrollView scrollLayout;
    /**
     * Set only in wallpaper mode; localFile is checked again for existence when the decoded bitmap
     * is shown.
     */
    private String localPath;
    private File localFile;
    /**
     * Read near the end of onCreate; the value LIVE_PAPER_SERVICE marks a session that the
     * wallpaper service opened.
     */
    private String from;
    /**
     * Taken from the is_palying extra only for LIVE_PAPER_SERVICE sessions; it picks the pause
     * button text and the code 5 or 6.
     */
    private boolean isPlaying = false;

    /**
     * No-op, as is onPreviewClosed: this screen shows no progress and no exit prompt.
     */
    @Override
    public void onPreviewEvent(int eventType, float progress) {

    }

    @Override
    public void onPreviewClosed() {

    }

    /**
     * The pause/resume button is added to the dialog only when the session came from the wallpaper
     * service.
     */
    public void playVideo(Activity context, VideoBean vp) {
        if (from != null && from.equals("LIVE_PAPER_SERVICE")) {
            showSoundDialog(context, vp, true);
        } else {
            showSoundDialog(context, vp, false);
        }
    }

    /**
     * Every button saves or applies its setting before the controller launches the video. If
     * choiceDialog() returns null, nothing is shown. Outside taps do not cancel the dialog, but back
     * dismisses it.
     */
    public void showSoundDialog(Activity context, final VideoBean vp, boolean isLiveWallpaper) {
        final MXDialog dialog = new MXDialog(context).choiceDialog();
        if (dialog != null) {
            dialog.titleTV.setText("桌面双击可静音");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Back dismisses only on key-down; the key is still reported as unhandled, so
                    // the dialog's own cancel handling runs too.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dialog.dismiss();
                    }
                    boolean ret = false;
                    // Returning true only for the search key consumes it while the dialog is open.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        ret = true;
                    }
                    return ret;
                }
            });
            // Overwritten further down when the dialog is built for the live wallpaper.
            dialog.main_desc.setText("视频桌面声音设置");
            dialog.okText.setText("有声模式");
            dialog.okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss first, then store the sound choice, then launch; the cancel button
                    // below does the same with sound off.
                    dialog.dismiss();
                    setVoiceEnabled(true);
                    controller.launchVideo(LocalPreviewActivity.this, vp.url, vp);
                }
            });
            dialog.t_exit.setText("无声模式");
            dialog.cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    setVoiceEnabled(false);
                    controller.launchVideo(LocalPreviewActivity.this, vp.url, vp);
                }
            });
            if (isLiveWallpaper) {
                dialog.main_desc.setText("视频壁纸设置");
                dialog.pauseBtn.setVisibility(View.VISIBLE);
                // The label follows isPlaying, which also decides whether applyWallpaperSetting
                // sends 5 or 6.
                dialog.pause_text.setText(isPlaying ? "暂停播放" : "继续播放");
                dialog.pauseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // applyWallpaperSetting may already have called finish before launchVideo
                        // runs.
                        applyWallpaperSetting();
                        controller.launchVideo(LocalPreviewActivity.this, vp.url, vp);
                    }
                });
            }
            dialog.show();
        }
    }

    /**
     * Hands the launching Intent back with delete=true and isvideo opposite to isWallpaper, e.g. a
     * deleted still image returns isvideo=false.
     */
    public void finishAfterDelete() {
        final Intent intent = getIntent();
        intent.putExtra("delete", true);
        if (isWallpaper) {
            intent.putExtra("isvideo", false);//壁纸
        } else {
            intent.putExtra("isvideo", true);//视频
        }
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Only request code 0 is handled; the success toast appears only if our live wallpaper is
     * active afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0) {
            return;
        }
        if (WallpaperHelper.isOwnWallpaperActive(this)) {
            WallpaperActions.showUseSuccessToast(this);
        }
    }

    @Override
    public void onClick(View v) {
        Properties props = new Properties();
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.video_delete:
                props.setProperty("where", "local");
                // Still images delete only their preview file; if the bean or path is missing
                // nothing is deleted, yet the click is still logged without a type.
                if (isWallpaper) {
                    if (this.video != null && this.video.localPreview != null) {
                        FileUtils.deleteFile(this.video.localPreview);
                        finishAfterDelete();
                        props.setProperty("type", "wallpaper");
                    }
                } else {
                    String path = AppPrefs.getInstance(this).getString("video_path");
                    // The video stored under "video_path" is the one the live wallpaper plays:
                    // it only shows a toast and stays.
                    if (path.length() > 0 && this.video.url != null && this.video.url.equals(path)) {
                        ToastUtil.showShortToast(this, getString(R.string.delete_dip_tongvideo));
                        break;
                    }
                    // Videos remove both the video file and its preview image before returning.
                    FileUtils.deleteFile(this.video.url);
                    FileUtils.deleteFile(this.video.localPreview);

                    finishAfterDelete();
                    props.setProperty("type", "video");
                }
                StatService.trackCustomKVEvent(this, "resource_detail_delete_click", props);
                break;
            case R.id.use_video:
                // Still images go straight to launchVideo with their image path, while videos
                // first pass through the sound dialog.
                if (isWallpaper) {
                    props.setProperty("where", "local");
                    props.setProperty("type", "wallpaper");
                    StatService.trackCustomKVEvent(this, "resource_detail_setting_click", props);
                    if (this.video != null && this.video.localPreview != null) {
                        controller.launchVideo(this, this.video.localPreview, this.video);
                    }
                } else {
                    props.setProperty("where", "local");
                    props.setProperty("type", "video");
                    StatService.trackCustomKVEvent(this, "resource_detail_setting_click", props);
                    playVideo(this, video);
                }
                break;
        }
    }

    private AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_preview);
        controller = new PreviewPresenter(this);
        // A null bean skips all view setup and finishes in the final else.
        this.video = this.getIntent().getParcelableExtra("video");
        getIntent().getBooleanExtra("is_download", false);
        isWallpaper = getIntent().getBooleanExtra("is_wallpaper", false);
        isNewLauncher = getIntent().getBooleanExtra("is_newlauncher", false);
        videoLayout = this.findViewById(R.id.video_layout);
        if (video != null) {
            video.iswallpaper = isWallpaper;
            if (!isWallpaper) {
                // A video needs url and a still image needs localPreview; without it the screen
                // closes before any listener is attached.
                if (this.video.url == null) {
                    this.finish();
                    return;
                }
            } else {
                if (this.video.localPreview == null) {
                    this.finish();
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Translucent status bar on KitKat and later, letting the preview reach the top of
                // the screen.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            videoLayout.setPreview(this);
            Log.i("dadi", "mVideoBean==========" + video.isLocal);
            videoLayout.setVideo(video, false);
            useButton = this.findViewById(R.id.use_video);
            useButton.setText((isWallpaper == true) ? R.string.use_wallpaper : R.string.use_wallpaper_video);
            useButton.setOnClickListener(this);
            View backView = this.findViewById(R.id.back_view);
            backView.setOnClickListener(this);
            final View delete_view = this.findViewById(R.id.video_delete);
            scrollLayout = findViewById(R.id.scroll_layout);
            wallpaper_view = findViewById(R.id.wallpaper);
            // Video mode: the image scroller is hidden and the delete control is wired.
            if (!isWallpaper) {
                scrollLayout.setVisibility(View.GONE);
                delete_view.setOnClickListener(this);
                if (isNewLauncher) {
                    Intent intent;
                    intent = WallpaperHelper.createLiveWallpaperIntent(LocalPreviewActivity.this);
                    // Code 4 is sent to the wallpaper service before the system wallpaper is
                    // cleared.
                    intent.putExtra("wallpaper_set", 4);
                    startService(intent);
                    try {
                        // A failure in clear() is only printed, so the preview still opens.
                        WallpaperManager.getInstance(LocalPreviewActivity.this).clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.i("aimoxiu", "=====LocalPreviewActivity===url=============333333========================");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                            }

                        }
                    }).start();
                    // Logs the same event as tapping the use button, then follows the same
                    // sound-dialog path.
                    Properties props = new Properties();
                    props.setProperty("where", "local");
                    props.setProperty("type", "video");
                    StatService.trackCustomKVEvent(this, "resource_detail_setting_click", props);
                    playVideo(this, video);
                }
            } else {
                // Wallpaper mode: the video widget is hidden and the image is shown instead.
                delete_view.setVisibility(View.VISIBLE);
                delete_view.setOnClickListener(this);
                videoLayout.setVisibility(View.GONE);
                localPath = this.video.localPreview;
                // Checked again for an empty string, which the earlier null check lets through.
                if (TextUtils.isEmpty(localPath)) {
                    finish();
                    return;
                }
                localFile = new File(localPath);

                final String path = localPath;
                // The decode is posted to the main thread's queue, so it runs after onCreate
                // returns, still on the main thread.
                final Handler h = new Handler();
                h.post(new Runnable() {

                    @Override
                    public void run() {
                        // Decoded with the screen size as the bound; null means the file could not
                        // be read.
                        Bitmap bitmap = BitmapUtils.decodeFile(path, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
                        if (bitmap != null && localFile != null && localFile.exists()) {
                            // A ratio below 0.6 marks a tall image, e.g. 1080x2400 gives 0.45, so
                            // the view is sized to the full screen; other images keep the layout's
                            // own size.
                            double imageRatio = (double) bitmap.getWidth() / bitmap.getHeight();
                            if (imageRatio < 0.6) {//如果是长图
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) wallpaper_view.getLayoutParams();
                                lp.width = DisplayUtils.getScreenWidth();
                                lp.height = DisplayUtils.getScreenHeight();
                            }
                            wallpaper_view.setImageBitmap(bitmap);
                            // Posted again so it runs after the bitmap is set; it scrolls by half
                            // the scroller's width, e.g. 540 px on a 1080 px wide view.
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollLayout.scrollTo(scrollLayout.getWidth() / 2, 0);
                                }
                            });

                        } else {
                            // Shown when decoding fails or the file no longer exists.
                            wallpaper_view.loadImage(String.valueOf(R.drawable.local_preview_fallback), CacheConfig.LoadType.RESOURCE);
                        }
                    }
                });
            }

            from = getIntent().getStringExtra("from");
            if (from != null && from.equals("LIVE_PAPER_SERVICE")) {
                // Only sessions from the wallpaper service carry a play state; otherwise isPlaying
                // stays false.
                isPlaying = getIntent().getBooleanExtra("is_palying", false);
                ImageView backView_s = findViewById(R.id.back_view);
                final ImageView delete_view_s = findViewById(R.id.video_delete);
                backView_s.setVisibility(View.GONE);
                delete_view_s.setVisibility(View.GONE);
                // The dialog opens immediately, with the pause button included.
                showSoundDialog(this, video, true);
            }
        } else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player; videoLayout is set even when onCreate finished early.
        videoLayout.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback while the screen is hidden.
        videoLayout.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the video surface when the activity returns from the stopped state.
        videoLayout.ensureSurface();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the preview every time the screen comes to the front, including first start.
        videoLayout.loadPreview();
    }
}
