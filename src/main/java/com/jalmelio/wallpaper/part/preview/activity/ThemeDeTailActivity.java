/*
 * Shows a detail screen for one video bean passed in the intent, with a preview host, a download
 * button and a gallery of theme preview images, on a BaseSwipeActivity with swipe-back turned on.
 * onCreate wires the views, binds the bean to the download button and the preview host, and fills
 * the gallery either from a theme object passed as an extra or, when only the bean's themeid is
 * set, from a network fetch through loadThemeDetail. The preview host calls back into
 * onPreviewEvent, which drives the download button's text and, for one event code, adds the saved
 * file to LivePaperManager's static list from a background thread. The pending request is held in
 * disposable so that cancelRequest can drop it, and lifecycle calls are forwarded to the preview
 * host.
 */
package com.jalmelio.wallpaper.part.preview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.share.pojo.SharePOJO;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseSwipeActivity;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.video.widget.ThemeDetailGallery;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.pojo.DetailPOJO;
import com.jalmelio.wallpaper.part.preview.util.WallpaperActions;
import com.jalmelio.wallpaper.part.preview.model.NetworkThemeDetailsApi;
import com.jalmelio.wallpaper.part.preview.model.ThemeDetailsApi;
import com.jalmelio.wallpaper.part.preview.presenter.CoverPresenter;
import com.jalmelio.wallpaper.part.preview.theme.ThemeDetailsPOJO;
import com.jalmelio.wallpaper.part.preview.theme.ThemePOJO;
import com.jalmelio.wallpaper.part.preview.widget.DownloadAppButton;
import com.jalmelio.wallpaper.part.preview.widget.ShareDialog;
import com.jalmelio.wallpaper.part.preview.widget.VideoPreviewHost;
import com.jalmelio.wallpaper.part.share.ShareActivity;
import com.jalmelio.wallpaper.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements PreviewCallback so the VideoPreviewHost it contains can report back to it, and
 * handles its own click targets in onClick.
 */
public class ThemeDeTailActivity extends BaseSwipeActivity implements View.OnClickListener, PreviewCallback {
    private CoverPresenter presenter;
    private VideoBean video;
    private ThemePOJO themePojo;
    private VideoPreviewHost videoLayout;
    private DownloadAppButton downloadButton;
    private ImageView shareButton;
    private ShareDialog shareDialog;
    private ThemeDetailGallery gallery;
    /**
     * Created in onCreate before loadThemeDetail can be reached, which dereferences it.
     */
    private ThemeDetailsApi themeModel;
    /**
     * Disposable of the latest theme request, captured in onSubscribe; cancelRequest disposes it
     * before a new fetch starts.
     */
    private Disposable disposable = null;
    private Boolean loading = false;
    private DetailPOJO detailPojo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themedetail);
        setSwipeBackEnabled(true);
        presenter = new CoverPresenter(this);
        // Both the bean and the optional theme arrive as parcelable extras under these keys;
        // WallDeTailActivity's theme icon click supplies both, and the theme may be null.
        video = getIntent().getParcelableExtra("video");
        themePojo = getIntent().getParcelableExtra("theme");
        videoLayout = findViewById(R.id.video_layout);
        // The callback is registered before bind, so events the host reports from then on are
        // routed to onPreviewEvent.
        videoLayout.setPreviewCallback(this);
        if (video != null)
            Log.i("double", "=======getParcelableExtra=======nonull==");
        else
            Log.i("double", "=======getParcelableExtra=======null==");
        gallery = findViewById(R.id.gallery);
        ((TextView) findViewById(R.id.video_title)).setText(video.title);
        findViewById(R.id.back_view).setOnClickListener(this);

        downloadButton = findViewById(R.id.btn_download);
        // The flag is set before bindVideo, so the bean the button binds to already carries it.
        video.iswallpaper = true;
        downloadButton.bindVideo(video, "detail");
        downloadButton.setOnClickListener(this);

        shareButton = findViewById(R.id.video_share);
        shareButton.setOnClickListener(this);
        presenter.checkLocalCover(this, video);
        videoLayout.bind(this, video);
        shareButton.setVisibility(View.GONE);
        Log.i("double", "DetailModel====tt=====" + video.themeid);
        themeModel = NetworkThemeDetailsApi.create();
        // A non-empty themeid is required before anything is loaded; a theme passed as an extra is
        // used as is, and otherwise its details are fetched by id and the gallery is filled once
        // the response arrives.
        if (video != null && video.themeid != null && !(video.themeid.length() <= 0)) {
            Log.i("double", "DetailModel===themeid======" + video.themeid);
            if (themePojo != null) {
                gallery.setImage(themePojo.previews);
            } else {
                String themeUrl = "https://contents.example/json.php?do=Theme.Show&id=" + video.themeid;
                loadThemeDetail(themeUrl);
            }
        }
    }

    /**
     * Cancels any earlier request first, then subscribes to the fetched details; onSubscribe
     * stores the disposable so a later call or cancelRequest can drop this request, and onNext
     * hands the theme's preview list to the gallery. The map stage only logs the title and passes
     * the object through unchanged.
     */
    private void loadThemeDetail(String url) {
        Log.i("double", "videoEntity======tt========" + url);
        cancelRequest();
        themeModel.fetchDetails(url).map(new Function<ThemeDetailsPOJO, ThemeDetailsPOJO>() {
            @Override
            public ThemeDetailsPOJO apply(ThemeDetailsPOJO themeDetailsPOJO) {
                Log.i("double", "videoEntity======tt========" + themeDetailsPOJO.theme.title);
                return themeDetailsPOJO;
            }
        }).subscribe(new Observer<ThemeDetailsPOJO>() {
            @Override
            public void onComplete() {
                loading = false;
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(@NonNull ThemeDetailsPOJO themeDetailsPOJO) {
                Log.i("double", "videoEntity=====mm========" + themeDetailsPOJO.theme.title);
                gallery.setImage(themeDetailsPOJO.theme.previews);

            }

            @Override
            public void onSubscribe(@NonNull Disposable mDisposable) {
                disposable = mDisposable;
            }
        });
    }


    /**
     * Dispatches on the clicked view id; the back view goes through onBackPressed so the presenter
     * decides what happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.video_share:
            case R.id.share_now:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                // Sharing needs a preview image on the bean plus a non-empty share url inside
                // detailPojo; if any link in that chain is missing, a short toast is shown instead
                // of opening ShareActivity.
                if (video.preview != null && detailPojo != null && detailPojo.wallpaper != null && detailPojo.wallpaper.share != null && detailPojo.wallpaper.share.url.length() > 0) {
                    Log.i("pww", "======DetailPOJO=========mDetailPOJO.wallpaper.share.url=============" + detailPojo.wallpaper.share.url);
                    SharePOJO share = new SharePOJO("桔子视频壁纸", "", "天啦撸！手机壁纸竟能如此炫酷！", video.preview, null, detailPojo.wallpaper.share.url, "false");

                    Intent intent = new Intent(this, ShareActivity.class);
                    // ShareActivity reads the share object under the SHAREPOJO key.
                    intent.putExtra("SHAREPOJO", share);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortToast(this, "接口没给，截个屏，分享给大家吧");
                }
                break;
            case R.id.btn_download:
                // The click is forwarded to the download button's own handler only when a bean is
                // bound.
                if (video != null) {
                    downloadButton.onClick(v);
                }
                break;
        }
    }

    @Override
    public void onPreviewClosed() {
    }

    /**
     * Maps host event codes to button states: 1 shows progress with a text prefix, 3 switches to
     * the apply text and registers the file, 0 shows the video text; any other code changes
     * nothing.
     */
    @Override
    public void onPreviewEvent(int event, float progress) {
        if (event == 1) {
            downloadButton.setProgressWithText("下载：", progress);
        } else if (event == 3) {
            downloadButton.showApplyText();
            final File file = new File(Constants.StoragePaths.wallpaperDir + video.resid + "@" + video.title + ".jpg");
            // Registers the downloaded file after a short delay
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Waits 2000 ms before checking that the file exists; an interrupt during
                        // the wait skips registration entirely.
                        sleep(2000);
                        if ((video != null) && (file.exists())) {
                            // The static list is created on first use, and the contains check
                            // keeps one entry per path, since File equality compares abstract
                            // pathnames.
                            if (LivePaperManager.videoFiles == null) {
                                LivePaperManager.videoFiles = new ArrayList<File>();
                            }
                            if (!LivePaperManager.videoFiles.contains(file)) {
                                LivePaperManager.videoFiles.add(file);
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                }
            };
            thread.start();
        } else if (event == 0) {
            downloadButton.showVideoText(video);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled, and the toast appears only if WallpaperHelper reports
        // this app's own wallpaper as active.
        if (requestCode == 0 &&
                WallpaperHelper.isOwnWallpaperActive(this)) {
            WallpaperActions.showUseSuccessToast(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preview host receives destroy, pause and resume calls after the matching superclass
        // call.
        videoLayout.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoLayout.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoLayout.onResume();
    }

    /**
     * Disposes only a held, still-live subscription; a null or already-disposed one is left alone,
     * so repeated calls do nothing further.
     */
    public void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            Log.i("mytest", "duration=========pageEventInit====eeee==");
        }
    }

    @Override
    public void finish() {
        presenter.cancel();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so closing on back is left entirely to
        // CoverPresenter.onBackPressed.
        presenter.onBackPressed(this);
    }

}
