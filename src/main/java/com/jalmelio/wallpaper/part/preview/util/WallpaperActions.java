/*
 * Applies videos as live wallpapers through WallpaperHelper, or as wallpapers through
 * WallpaperUtil, and shows the success toast; useDownloadedVideo derives the cached file path and
 * hands off to openVideo.
 */
package com.jalmelio.wallpaper.part.preview.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.Md5Utils;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.util.WallpaperUtil;

import java.io.File;

public class WallpaperActions {

    public static void showUseSuccessToast(Activity activity) {
        // 判断用户是否选择过设置壁纸或者视频
        boolean isWallpaper = AppPrefs.getInstance(activity).getBoolean("is_wallpaper", false);
        // The message depends on the stored is_wallpaper flag; when the flag is absent it defaults
        // to false and the video message is shown.
        final Toast toast = Toast.makeText(activity,
                (isWallpaper) ? activity.getResources().getString(R.string.use_paper_successed_wallpaper)
                        : activity.getResources().getString(R.string.use_paper_successed_video),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void useDownloadedVideo(Activity activity, VideoBean videoBean){
        videoBean.iswallpaper = false;
        // Uses the same md5-of-URL .mxv name under videoDir that downloadCover and
        // PreviewPresenter.checkLocalVideo look for.
        String url = Constants.StoragePaths.videoDir + Md5Utils.md5(videoBean.url) + ".mxv";
        WallpaperActions.openVideo(activity,url,videoBean);
    }

    public static void openVideo(Activity activity, String path,VideoBean bean){
        // A non-empty bean.filePath wins over path; a null bean or an empty filePath falls back to
        // path, and a null intent launches nothing.
        Intent intent = WallpaperHelper.setLiveWallpaper(activity,bean!=null&&bean.filePath!=null&&!TextUtils.isEmpty(bean.filePath)?bean.filePath:path,bean);
        if (intent != null) {
            WallpaperHelper.startActivityForResultSafe(activity,intent,0);
        }
    }

    public static void applyVideoFile(Context context,String path,VideoBean bean){
        File file=new File(path);
        // A missing file switches to the fixed name recommendation1, passed with the same 0
        // argument.
        if(file!=null&&file.exists()){
            WallpaperUtil.setWallpaper(context, file.getAbsolutePath(),0);
        }else{
            WallpaperUtil.setWallpaper(context, "recommendation1", 0);
        }
    }
}
