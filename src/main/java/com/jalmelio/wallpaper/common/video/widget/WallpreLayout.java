/*
 * Previews a still wallpaper through the same host interface as the video layouts, with no player.
 * isPlaying is always false, and the lifecycle calls do nothing. bind shows the cover from Glide's
 * disk cache or loads the bean's URL into the image view. It then simulates a tap when a
 * downloaded copy exists, or on Wi-Fi while the wifi_play preference allows it. The tap sends the
 * play log and hides the loading and control views.
 */
package com.jalmelio.wallpaper.common.video.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideCacheFiles;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.net.HttpHelper;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.activity.PreviewCallback;
import com.jalmelio.wallpaper.part.preview.widget.VideoPreviewHost;

import java.io.File;

public class WallpreLayout extends RelativeLayout implements View.OnClickListener,VideoPreviewHost{
    private Activity activity;
    private ImageView controlImage;
    private ProgressBar loadingView;
    private RecyclingImageView coverImage;

    private VideoBean videoBean;

    private String localPath;	// 仅当本地文件存在时才会有值

    public WallpreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onDestroy() {}

    private String getwallPath(){
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(mounted){
            File f=new File(Constants.StoragePaths.wallpaperDir);
            if(!f.exists()){
            }else{

            }
        }
        return null;
    }


    @Override
    public void bind (Activity activity, VideoBean videoBean) {
        this.activity = activity;
        this.videoBean = videoBean;
        //获取一个在数据缓存的图片，不存在直接返回一个空字符串
        String path = GlideCacheFiles.getSourcePath(getContext(), videoBean.preview);
        // A cached preview file is shown directly. Otherwise the image view loads videoBean.url
        // itself, and the loading view is hidden.
        if (!TextUtils.isEmpty(path)) {
            try {
                coverImage.setImageURI(Uri.fromFile(new File(path)));
            } catch (OutOfMemoryError error) {
                controlImage.setImageResource(R.drawable.default_video_preview);
            }
        } else {
            coverImage.setImageUrl(videoBean.url);
            this.loadingView.setVisibility(View.GONE);
        }

        File localFile = new File(Constants.StoragePaths.wallpaperDir+ videoBean.resid + "@" + videoBean.title +".jpg");
        // The tap is simulated always when the file exists, and otherwise only on Wi-Fi with
        // wifi_play true or unset.
        if(localFile.exists()) {
            localPath = localFile.getAbsolutePath();
            controlImage.performClick();
        } else if(HttpHelper.isWifiConnected(activity)) {
            AppPrefs store = AppPrefs.getInstance(activity);
            if(store.getBoolean("wifi_play", true)) {
                controlImage.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(videoBean.logs != null) {
            ApiRequests.prefetch(videoBean.logs.play);
        }

        // Once the listener is cleared, later performClick calls from another bind do nothing,
        // because nothing here sets it back.
        this.loadingView.setVisibility(View.GONE);
        this.controlImage.setOnClickListener(null);

        this.controlImage.setVisibility(View.GONE);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        coverImage = findViewById(R.id.cover_image);
        controlImage = findViewById(R.id.control_image);
        controlImage.setOnClickListener(this);
    }

    @Override
    public void setPreviewCallback(PreviewCallback previewCallback) {

    }
}
