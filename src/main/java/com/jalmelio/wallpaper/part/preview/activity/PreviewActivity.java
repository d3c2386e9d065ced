/*
 * Shows the detail screen of an online video: a swipe-to-close player, a download button, a share
 * action and a row of tags from the detail request. onCreate binds the VideoBean from the Intent
 * to the VideoPreviewHost and DownloadProgressButton, asks PreviewPresenter to check for a local
 * copy, and starts loadDetail only when the bean has a resid. The presenter reports download state
 * through onPreviewEvent, which updates the button, and back presses are handed to it;
 * onPreviewClosed shows a confirm dialog. The detail response fills the tag row and supplies the
 * share URL that onClick reads later.
 */
package com.jalmelio.wallpaper.part.preview.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.share.pojo.SharePOJO;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseSwipeActivity;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.model.DetailModel;
import com.jalmelio.wallpaper.part.home.model.DetailModelImpl;
import com.jalmelio.wallpaper.part.home.pojo.DetailPOJO;
import com.jalmelio.wallpaper.part.preview.adapter.FlowTagAdapter;
import com.jalmelio.wallpaper.part.preview.util.WallpaperActions;
import com.jalmelio.wallpaper.part.preview.presenter.PreviewPresenter;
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
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.Properties;

public class PreviewActivity extends BaseSwipeActivity implements View.OnClickListener, PreviewCallback {
    private VideoBean video;
    private PreviewPresenter controller;
    private VideoPreviewHost videoLayout;
    private DownloadProgressButton download_button;
    private ImageView share_button;
    private ShareDialog shareDialog;
    private FlowTagLayout tagLayout;
    private TextView tuiijian_vlock;
    /**
     * Set only when the response carries tags, so a detail without tags also leaves sharing on the
     * fallback toast.
     */
    private DetailPOJO detail;
    private DetailModel model;

    /**
     * Subscription of the current detail request; disposeRequest cancels it before a new one
     * starts.
     */
    private Disposable disposable = null;
    /**
     * Cleared when the detail request completes.
     */
    private Boolean isLoading = false;

    /**
     * The identity map passes the bean through unchanged; onError does nothing, so on failure the
     * tags and share data stay unset.
     */
    private void loadDetail(String url) {
        disposeRequest();
        model.fetchDetail(url).map(new Function<DetailPOJO, DetailPOJO>() {
            @Override
            public DetailPOJO apply(DetailPOJO bean) {
                return bean;
            }
        }).subscribe(new Observer<DetailPOJO>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(DetailPOJO detailPOJO) {
                showDetail(detailPOJO);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                isLoading = false;
            }
        });
    }

    /**
     * Tags appear only when the detail has at least one; the adapter may shorten the list.
     */
    private void showDetail(final DetailPOJO pojo) {
        if (pojo != null && pojo.video != null && pojo.video.tags != null && pojo.video.tags.size() > 0) {
            FlowTagAdapter flowTagAdapter = new FlowTagAdapter(this);
            tagLayout.setAdapter(flowTagAdapter);
            flowTagAdapter.setTags(pojo.video.tags);
            detail = pojo;

            tagLayout.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
                @Override
                public void onTagClick(FlowTagLayout parent, View v, int position) {
                    Properties props = new Properties();
                    props.setProperty("type", "video");
                    StatService.trackCustomKVEvent(PreviewActivity.this, "resource_detailtag_click", props);

                    Intent intent = new Intent(PreviewActivity.this, SearchActivity.class);
                    intent.putExtra("from", "detailtag");//标签跳到搜索页
                    // position indexes the full list; the adapter keeps a leading part of it, so
                    // the indices match.
                    intent.putExtra("tag", pojo.video.tags.get(position));
                    startActivity(intent);
                    PreviewActivity.this.finish();
                }
            });
        }
    }

    /**
     * Event 1 shows progress, 3 marks the download done, 0 shows the file size; other types are
     * ignored.
     */
    @Override
    public void onPreviewEvent(int eventType, float progress) {
        if (eventType == 1) {
            download_button.setProgress("下载：", progress);
        } else if (eventType == 3) {
            download_button.markSuccess();
        } else if (eventType == 0) {
            download_button.showSizeText(video);
        }
    }


    /**
     * Cancels the presenter's work on every close path, including the tag jump and the exit
     * dialog.
     */
    @Override
    public void finish() {
        controller.cancel();
        super.finish();
    }

    /**
     * Safe to call with no request yet, or one already disposed.
     */
    public void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            Log.i("mytest","duration=========pageEventInit====eeee==");
        }
    }

    /**
     * Built on first use and shown again on later calls.
     */
    private AlertDialog exitDialog;

    /**
     * The first call builds and shows the dialog; confirming finishes the screen, and cancel only
     * closes the dialog.
     */
    @Override
    public void onPreviewClosed() {
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("退出会暂停下载哦!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("取消", null).show();

        } else {
            exitDialog.show();
        }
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

    /**
     * super is not called; whether the screen closes depends on the presenter.
     */
    @Override
    public void onBackPressed() {
        controller.onBackPressed(this);
    }

    @Override
    public void onClick(View v) {
        Properties props = new Properties();
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.btn_download:
                // Forwarded because onCreate replaced the button's own click listener with this
                // activity.
                download_button.onClick(v);
                break;
            case R.id.video_share:
            case R.id.share_now:
                // Closes an open share dialog before the share screen starts.
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                props.setProperty("type", "video");
                StatService.trackCustomKVEvent(this, "resource_detail_share_click", props);

                // Sharing needs the bean's preview plus a non-empty share URL from the detail
                // response; otherwise a toast is shown instead.
                if (video.preview != null && detail != null && detail.video != null &&
                        detail.video.share != null && detail.video.share.url != null && detail.video.share.url.length() > 0) {
                    SharePOJO shareSend = new SharePOJO("桔子视频壁纸",
                            "",
                            "天啦撸！手机壁纸竟能如此炫酷！",
                            video.preview,
                            null,
                            detail.video.share.url,
                            "false");
                    Intent intent = new Intent(PreviewActivity.this, ShareActivity.class);
                    intent.putExtra("SHAREPOJO", shareSend);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortToast(this, "接口没给，截个屏，分享给大家吧");
                }

                break;
            case R.id.tuiijian_vlock:
                // The recommendation view opens the app market.
                MarketUtil.openAppMarket(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        setSwipeBackEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The swipe-back edge is 40% of the screen width, e.g. 432 px on a 1080 px screen.
        setSwipeEdge((int) (WallpaperHelper.getScreenWidth(this) * 0.4f));
        controller = new PreviewPresenter(this);
        video = this.getIntent().getParcelableExtra("video");
        videoLayout = this.findViewById(R.id.video_layout);
        videoLayout.setPreviewCallback(this);
        TextView video_title = findViewById(R.id.video_title);
        video_title.setText(video.title);
        View backView = this.findViewById(R.id.back_view);
        backView.setOnClickListener(this);
        download_button = findViewById(R.id.btn_download);
        // Marked as a video before bindVideo reads it.
        video.iswallpaper = false;
        download_button.bindVideo(video, "detail");
        tuiijian_vlock = findViewById(R.id.tuiijian_vlock);
        tuiijian_vlock.setOnClickListener(this);
        download_button.setOnClickListener(this);
        share_button = findViewById(R.id.video_share);
        share_button.setOnClickListener(this);
        // Checks for a copy already on the device before the player is bound.
        controller.checkLocalVideo(this, video, "detail");
        videoLayout.bind(this, video);
        // The share button is shown only when the bean itself carries a share URL.
        if (video == null || video.share == null || video.share.url == null || video.share.url.length() <= 0) {
            share_button.setVisibility(View.GONE);
        } else {
            share_button.setVisibility(View.VISIBLE);
        }
        //tag
        tagLayout = findViewById(R.id.detaltags);
        model = DetailModelImpl.create();
        // With no resid there is nothing to ask for, so the tag row stays empty.
        if (video == null || video.resid == null || video.resid.length() <= 0) {
            return;
        }
        loadDetail("https://wallpaper.example/v3/json.php?do=Video.Detail&id=" + video.resid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, then the download button.
        videoLayout.onDestroy();
        download_button.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes pause and resume on to the player.
        videoLayout.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoLayout.onResume();
    }
}
