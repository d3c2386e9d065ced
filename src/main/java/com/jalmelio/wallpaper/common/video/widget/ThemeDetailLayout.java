/*
 * Provides a preview host for static theme images with no player. isPlaying is always false, and
 * the lifecycle callbacks do nothing. bind stores the activity and bean. A tap on the control,
 * armed at inflation, sends the play log if the bean has one and hides the loading and control
 * views.
 */
package com.jalmelio.wallpaper.common.video.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideCacheFiles;
import com.jalmelio.sdk.imageloader.RecyclingImageView;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.activity.PreviewCallback;
import com.jalmelio.wallpaper.part.preview.widget.VideoPreviewHost;

import java.io.File;

public class ThemeDetailLayout extends RelativeLayout implements View.OnClickListener,VideoPreviewHost{
    private Activity activity;
    private ImageView controlImage;
    private ProgressBar loadingView;
    private RecyclingImageView coverImage;

    private VideoBean videoBean;

    public ThemeDetailLayout(Context context, AttributeSet attrs) {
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
        GlideCacheFiles.getSourcePath(getContext(), videoBean.preview);
    }

    @Override
    public void onClick(View v) {
        // onClick reads videoBean, which only bind sets.
        if(videoBean.logs != null) {
            ApiRequests.prefetch(videoBean.logs.play);
        }

        // Clearing the listener makes this happen at most once per inflation, since nothing in
        // this class sets it back.
        this.loadingView.setVisibility(View.GONE);
        this.controlImage.setOnClickListener(null);

        this.controlImage.setVisibility(View.GONE);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The loading view starts hidden, and the control is armed here rather than in bind.
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        coverImage = findViewById(R.id.cover_image);
        controlImage = findViewById(R.id.control_image);
        this.controlImage.setOnClickListener(this);
    }

    @Override
    public void setPreviewCallback(PreviewCallback previewCallback) {

    }
}
