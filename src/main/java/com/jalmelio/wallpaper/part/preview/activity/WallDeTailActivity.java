/*
 * Shows a detail screen for one wallpaper bean passed in the intent, with a video preview host, a
 * download button, tag chips and a share button. onCreate wires the views and, when the bean has a
 * resid, loadWallpaperDetail fetches wallpaper details whose tags fill the FlowTagLayout and which
 * are kept in detailPojo for sharing. When that detail names a theme and a shareDown value, it
 * chains into loadThemeDetail, which stores the fetched theme in themePojo for the theme icon's
 * click. Both requests share one disposable field, so each new fetch cancels whatever subscription
 * is still held there. Preview host events drive the download button and add the saved file to
 * LivePaperManager's static list, and lifecycle calls are forwarded to the host.
 */
package com.jalmelio.wallpaper.part.preview.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.sdk.statistics.Config;
import com.jalmelio.share.pojo.SharePOJO;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseSwipeActivity;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.model.DetailModel;
import com.jalmelio.wallpaper.part.home.model.DetailModelImpl;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.home.pojo.DetailPOJO;
import com.jalmelio.wallpaper.part.preview.adapter.FlowTagAdapter;
import com.jalmelio.wallpaper.part.preview.model.NetworkThemeDetailsApi;
import com.jalmelio.wallpaper.part.preview.model.ThemeDetailsApi;
import com.jalmelio.wallpaper.part.preview.presenter.CoverPresenter;
import com.jalmelio.wallpaper.part.preview.util.WallpaperActions;
import com.jalmelio.wallpaper.part.preview.theme.ThemeDetailsPOJO;
import com.jalmelio.wallpaper.part.preview.theme.ThemePOJO;
import com.jalmelio.wallpaper.part.preview.widget.DownloadProgressButton;
import com.jalmelio.wallpaper.part.preview.widget.ShareDialog;
import com.jalmelio.wallpaper.part.preview.widget.VideoPreviewHost;
import com.jalmelio.wallpaper.part.search.activity.SearchActivity;
import com.jalmelio.wallpaper.part.search.view.FlowTagLayout;
import com.jalmelio.wallpaper.part.share.ShareActivity;
import com.jalmelio.wallpaper.util.MarketUtil;
import com.jalmelio.wallpaper.util.ToastUtil;
import com.tencent.stat.StatService;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;

/**
 * Implements PreviewCallback for its VideoPreviewHost and handles its own click targets, including
 * the theme icon, in onClick.
 */
public class WallDeTailActivity extends BaseSwipeActivity implements View.OnClickListener, PreviewCallback {
    private CoverPresenter presenter;
    private VideoBean video;
    /**
     * Set inside loadThemeDetail's map stage and null until then; the theme icon's
     * installed-launcher path does nothing while it is null.
     */
    private ThemePOJO themePojo;
    private VideoPreviewHost videoLayout;
    /**
     * wallpaperModel fetches wallpaper details and themeModel fetches theme details; each is
     * created in onCreate.
     */
    private DetailModel wallpaperModel;
    private ThemeDetailsApi themeModel;
    /**
     * Shared by both loaders: each one's onSubscribe overwrites it, and cancelRequest disposes
     * whatever it currently holds.
     */
    private Disposable disposable = null;
    private Boolean loading = false;
    /**
     * Assigned from the wallpaper response only when that response carries tags; the share branch
     * of onClick reads its share url.
     */
    private DetailPOJO detailPojo;
    private DownloadProgressButton downloadButton;
    private ImageView shareButton;
    private FlowTagLayout tagLayout;
    private FrameLayout themeLayout;
    private ShareDialog shareDialog;
    private LinearLayout applyCheckLayout;
    private CheckBox vlockerCheck, launcherCheck;
    private RecyclingImageView themeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walldetail);
        setSwipeBackEnabled(true);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The swipe edge is 40 percent of the screen width, so a 1080 px wide screen gives 432 px.
        setSwipeEdge((int) (WallpaperHelper.getScreenWidth(this) * 0.4f));
        presenter = new CoverPresenter(this);
        video = getIntent().getParcelableExtra("video");
        videoLayout = findViewById(R.id.video_layout);
        videoLayout.setPreviewCallback(this);
        ((TextView) findViewById(R.id.video_title)).setText(video.title);
        findViewById(R.id.back_view).setOnClickListener(this);

        downloadButton = findViewById(R.id.btn_download);
        // Set before bindVideo, so the bean the button binds to already carries the flag.
        video.iswallpaper = true;
        downloadButton.bindVideo(video, "detail");
        downloadButton.setOnClickListener(this);

        shareButton = findViewById(R.id.video_share);
        shareButton.setOnClickListener(this);
        presenter.checkLocalCover(this, video);
        videoLayout.bind(this, video);
        // Visibility follows the bean's own share url, while the click handler checks the url in
        // detailPojo instead, so a visible button can still end in the toast.
        if (video != null && video.share != null && video.share.url != null && video.share.url.length() > 0) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        tagLayout = findViewById(R.id.detaltags);
        wallpaperModel = DetailModelImpl.create();
        // The wallpaper detail is fetched only for a non-empty resid; without one, no tags,
        // detailPojo or theme are ever loaded.
        if (video != null && video.resid != null && !(video.resid.length() <= 0)) {
            loadWallpaperDetail("https://wallpaper.example/v3/json.php?do=Wallpaper.Detail&id=" + video.resid);
        }

        themeLayout = findViewById(R.id.theme_layout);
        themeIcon = findViewById(R.id.themeicon);
        // The icon is given its round network image and click listener only when the bean has a
        // preview url; it and its container are then hidden right away.
        if (video != null && video.preview != null) {
            themeIcon.setImageUrl(video.preview, CacheConfig.LoadType.NET, CacheConfig.ShowType.ROUND);
            themeIcon.setOnClickListener(this);
        }
        themeIcon.setVisibility(View.GONE);
        themeLayout.setVisibility(View.GONE);
        applyCheckLayout = findViewById(R.id.tm_applycheck_layout);
        vlockerCheck = findViewById(R.id.tm_cbx_vlocker);
        launcherCheck = findViewById(R.id.tm_cbx_launcher);
        vlockerCheck.setVisibility(View.GONE);
        launcherCheck.setVisibility(View.GONE);
        downloadButton.setCheckMain(applyCheckLayout);
        downloadButton.bindCheckBoxes(vlockerCheck, launcherCheck);
        vlockerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.i("double", "wallPaperCheck======m12===========");
                    vlockerCheck.setChecked(true);
                } else {
                    Log.i("double", "wallPaperCheck======m11===========");
                    vlockerCheck.setChecked(false);
                }
            }
        });

        // Created after the wallpaper request has started; loadThemeDetail is called from that
        // request's onNext, so this must be set before that point.
        themeModel = NetworkThemeDetailsApi.create();
    }

    /**
     * Cancels any held request, subscribes to the wallpaper detail and keeps its disposable;
     * onNext fills the tags and may start the theme request. The map stage passes the object
     * through unchanged.
     */
    private void loadWallpaperDetail(String url) {
        cancelRequest();
        wallpaperModel.fetchDetail(url).map(new Function<DetailPOJO, DetailPOJO>() {
            @Override
            public DetailPOJO apply(DetailPOJO detail) {
                return detail;
            }
        }).subscribe(new Observer<DetailPOJO>() {
            @Override
            public void onComplete() {
                loading = false;
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(@NonNull DetailPOJO detail) {
                // Tags are shown only when the list is non-empty, and detailPojo is assigned only
                // inside this branch.
                if (detail != null && detail.wallpaper != null && detail.wallpaper.tags != null && detail.wallpaper.tags.size() > 0) {
                    FlowTagAdapter mTagAdapter = new FlowTagAdapter(WallDeTailActivity.this);
                    tagLayout.setAdapter(mTagAdapter);
                    mTagAdapter.setTags(detail.wallpaper.tags);
                    detailPojo = detail;

                    // A tag click records a statistics event with type wallpaper, opens
                    // SearchActivity with the tapped tag, and closes this screen.
                    tagLayout.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
                        @Override
                        public void onTagClick(FlowTagLayout parent, View view, int position) {
                            Properties prop = new Properties();
                            prop.setProperty("type", "wallpaper");
                            StatService.trackCustomKVEvent(WallDeTailActivity.this, "resource_detailtag_click", prop);

                            Intent intent = new Intent(WallDeTailActivity.this, SearchActivity.class);
                            intent.putExtra("from", "detailtag");
                            // position indexes the same tag list that was handed to the adapter,
                            // so it picks the tapped tag.
                            intent.putExtra("tag", detail.wallpaper.tags.get(position));
                            startActivity(intent);
                            finish();
                        }
                    });
                }
                // Copies themeid and shareDown into the bean, so later clicks and
                // ThemeDeTailActivity see them.
                if (detail != null && detail.wallpaper != null && detail.wallpaper.themeid != null && !detail.wallpaper.themeid.isEmpty()) {
                    video.themeid = detail.wallpaper.themeid;
                    video.launcherDown = detail.wallpaper.shareDown;
                    Log.i("double", "data.wallpaper====data.wallpaper.themeid=========" + detail.wallpaper.themeid);
                    // The theme fetch needs both themeid and launcherDown to be non-empty; a theme
                    // id without shareDown loads nothing.
                    if (video.themeid != null && !(video.themeid.length() <= 0)&&video.launcherDown != null && !(video.launcherDown.length() <= 0)) {
                        Log.i("double", "DetailModel===themeid======" + video.themeid);
                        String themeUrl = "https://contents.example/json.php?do=Theme.Show&id=" + video.themeid;
                        // loadThemeDetail calls cancelRequest, which disposes the subscription
                        // still held in disposable, here this wallpaper request itself.
                        loadThemeDetail(themeUrl);
                    }
                }

            }

            @Override
            public void onSubscribe(@NonNull Disposable mDisposable) {
                disposable = mDisposable;
            }
        });
    }

    /**
     * Same cancel-and-subscribe pattern as the wallpaper loader; the result is stored in themePojo
     * by the map stage, onNext is empty, and errors are only logged.
     */
    private void loadThemeDetail(String url) {
        Log.i("double", "videoEntity======tt====mm====" + url);
        cancelRequest();
        themeModel.fetchDetails(url).map(new Function<ThemeDetailsPOJO, ThemeDetailsPOJO>() {
            @Override
            public ThemeDetailsPOJO apply(ThemeDetailsPOJO themeDetailsPOJO) {
                Log.i("double", "videoEntity======tt========" + themeDetailsPOJO.theme.title);
                // themePojo is replaced only when both the response and its theme are non-null, so
                // an empty response keeps any earlier value.
                if (themeDetailsPOJO != null && themeDetailsPOJO.theme != null)
                    themePojo = themeDetailsPOJO.theme;
                return themeDetailsPOJO;
            }
        }).subscribe(new Observer<ThemeDetailsPOJO>() {
            @Override
            public void onComplete() {
                loading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                Log.i("double", "videoEntity======tt========" + throwable.getLocalizedMessage());
            }

            @Override
            public void onNext(@NonNull ThemeDetailsPOJO themeDetailsPOJO) {
            }

            @Override
            public void onSubscribe(@NonNull Disposable mDisposable) {
                disposable = mDisposable;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // A fresh Properties object per click; only the share branch fills and sends it.
        Properties prop = new Properties();
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.video_share:
            case R.id.share_now:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                prop.setProperty("type", "wallpaper");
                // Every share click is counted, whether or not sharing can actually proceed.
                StatService.trackCustomKVEvent(this, "resource_detail_share_click", prop);
                // Sharing needs a preview image on the bean and a non-empty share url in
                // detailPojo; otherwise a short toast is shown instead of ShareActivity.
                if (video.preview != null && detailPojo != null && detailPojo.wallpaper != null && detailPojo.wallpaper.share != null && detailPojo.wallpaper.share.url != null && detailPojo.wallpaper.share.url.length() > 0) {
                    Log.i("pww", "======DetailPOJO=========mDetailPOJO.wallpaper.share.url=============" + detailPojo.wallpaper.share.url);
                    SharePOJO share = new SharePOJO("桔子视频壁纸", "", "天啦撸！手机壁纸竟能如此炫酷！", video.preview, null, detailPojo.wallpaper.share.url, "false");

                    Intent intent = new Intent(this, ShareActivity.class);
                    intent.putExtra("SHAREPOJO", share);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortToast(this, "接口没给，截个屏，分享给大家吧");
                }
                break;
            case R.id.btn_download:
                if (video != null) {
                    downloadButton.onClick(v);
                }
                break;
            case R.id.themeicon:
                // Whether the launcher package is installed decides between the in-app theme
                // screen and handing off through a view intent.
                boolean themeInstalled = MarketUtil.isPackageInstalled(Config.getContext(), "com.jalmelio.launcher");
                if (!themeInstalled) {
                    Log.i("pww", "=====themeicon=====1==");
                    // The theme may still be null here; ThemeDeTailActivity then fetches it itself
                    // from the bean's themeid.
                    Intent intent = new Intent(this, ThemeDeTailActivity.class);
                    intent.putExtra("video", video);
                    intent.putExtra("theme", themePojo);
                    startActivity(intent);
                } else {
                    // Without a loaded theme nothing happens; with one, the theme detail is opened
                    // externally and this screen finishes.
                    if (themePojo != null) {
                        Log.i("pww", "=====themeicon=====2==");
                        openThemeDetail();
                        finish();
                    }
                }
                break;

        }
    }

    /**
     * Builds a view intent on a custom-scheme uri carrying the theme url, adds a url extra rebuilt
     * by buildQueryUrl, and finishes; any exception thrown by parsing or startActivity is ignored.
     */
    private void openThemeDetail() {
        try {
            Log.i("double", "OpenThemeDetail=====================");
            Uri data = Uri.parse("jalmelio://themedetail/detail?url=https://contents.example/json.php?do=Theme.Show&id=" + video.themeid);
            Intent intent = new Intent(Intent.ACTION_VIEW, data);
            intent.putExtra("url", buildQueryUrl(data));
            intent.setData(data);
            startActivity(intent);
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the inner url that the uri parser split at each ampersand. With a query of
     * url=A?do=Theme.Show&id=7, getQueryParameter returns A?do=Theme.Show, and the loop appends
     * &id=7, giving A?do=Theme.Show&id=7. Names come in order of first occurrence, and only the
     * first value of each name is used.
     */
    private String buildQueryUrl(Uri data) {
        StringBuilder url = new StringBuilder();
        Set<String> names = data.getQueryParameterNames();
        url.append(data.getQueryParameter("url"));
        for (String n : names) {
            if ("url".equals(n)) {
                continue;
            }
            url.append("&").append(n).append("=").append(data.getQueryParameter(n));
        }
        return url.toString();
    }


    /**
     * Maps host event codes to button states: 1 shows progress with a prefix, 3 marks success and
     * registers the file, 0 shows the size text; any other code changes nothing.
     */
    @Override
    public void onPreviewEvent(int event, float progress) {
        if (event == 1) {
            downloadButton.setProgress("下载：", progress);
        } else if (event == 3) {
            downloadButton.markSuccess();
            final File file = new File(Constants.StoragePaths.wallpaperDir + video.resid + "@" + video.title + ".jpg");
            // Registers the downloaded file after a short delay
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Waits 2000 ms before checking that the file exists; an interrupt during
                        // the wait skips registration.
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
            downloadButton.showSizeText(video);
        }
    }

    @Override
    public void onPreviewClosed() {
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
     * Disposes only a held, still-live subscription; because both loaders store into the same
     * field, this cancels whichever request subscribed last.
     */
    public void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            Log.i("mytest", "duration=========pageEventInit====eeee==");
        }
    }

    @Override
    public void finish() {
        // Cancels the presenter's work before finishing; the tag click and theme icon paths call
        // finish and pass through here.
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
