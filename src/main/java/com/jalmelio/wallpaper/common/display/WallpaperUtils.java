/*
 * Reacts to a wallpaper change. When the new wallpaper is a static image rather than a
 * live-wallpaper service, it saves the current image as a JPEG and asks WallpaperHelper for an
 * Intent to set that file as a live wallpaper, then starts the Intent. A flag kept by
 * WallpaperHelper makes the handler skip one change after its own service has been destroyed.
 */
package com.jalmelio.wallpaper.common.display;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class WallpaperUtils {
	private static String TAG = "wxq";
    private static String DEFAULT_WALLPAPER_NAME = "ugc_wallpaper_default.jpg";

    private static String WALLPAPER_DIR = WallpaperHelper.wallpaperPackage;
    
    private static String LIVE_WALLPAPER_SERVICE = WallpaperHelper.wallpaperService;
    private static List<String> IGNORED_PACKAGES = Arrays.asList("com.znxh.hyengine");

    /**
     * Returns null for a null drawable; any other drawable is cast to BitmapDrawable.
     */
    private static Bitmap toBitmap(Drawable mDrawable) {
        return mDrawable == null ? null : ((BitmapDrawable) mDrawable).getBitmap();
    }

    /**
     * Always writes to the same file name in the wallpaper directory, deleting the previous copy
     * first, and returns its absolute path, or "" when writing fails.
     */
    private static String saveBitmap(Context ctx, Bitmap bm, Bitmap.CompressFormat format) {
        String filename;

        String dirPath = Constants.StoragePaths.wallpaperDir;
        File filedir = new File(dirPath);
        if (!filedir.exists()) {
        	filedir.mkdirs();
        }

        deleteFileIfExists(dirPath, DEFAULT_WALLPAPER_NAME);
        File file = new File(dirPath, DEFAULT_WALLPAPER_NAME);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // A quality of 100 asks for the least lossy JPEG.
            bm.compress(format, 100, out);
            out.close();
            filename = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            filename = "";
        }

        return filename;
    }
    
    /**
     * Does nothing when the manager has no drawable to peek.
     */
    private static void reportWallpaper(Context context, WallpaperManager wManager) {
        Drawable mDrawable = wManager.peekDrawable();
        if(mDrawable == null){
            Log.i(TAG , "mDrawable ----===== is === null");
            return;
        }
        Bitmap bitmap = toBitmap(mDrawable);
        
        VideoBean bean = new VideoBean();

        String filePath = saveBitmap(context, bitmap, Bitmap.CompressFormat.JPEG);
        // The empty string from saveBitmap marks a failed save, so no Intent is requested in that
        // case.
        if (!TextUtils.isEmpty(filePath)) {
        	bean.filePath = filePath;
        	bean.iswallpaper = true;
            Log.i(TAG,"file--path---:"+filePath);
			Intent intent = WallpaperHelper.setLiveWallpaper(context,filePath,bean);
			if (intent != null){
				// NEW_TASK is needed because the context here may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				WallpaperHelper.startActivitySafe(context, intent);
			}
        }
        
    }

    /**
     * The LivePaperManager setup runs before anything else, on both branches.
     */
    public static void onWallpaperChanged(Context context, Intent intent) {
    	LivePaperManager.init(context);
        Log.i(TAG , "Recevier-----livepapaperchange----run");
    	// One change is swallowed after the service is destroyed, and the flag is reset so that
    	// the next change is handled normally.
    	if(WallpaperHelper.isServiceDestroyed(context)){
            Log.i(TAG , "------is_system_default_walllpaper  true");
    		WallpaperHelper.setServiceDestroyed(context, false);
    		return;
    	}else{
    		 WallpaperManager wManager = WallpaperManager.getInstance(context);
    	        // getWallpaperInfo returns null for a static wallpaper, which leaves serviceName
    	        // empty.
    	        WallpaperInfo wallpaperInfo = wManager.getWallpaperInfo();
    	        String serviceName = "";
    	        if(wallpaperInfo != null){
    	        	serviceName = wallpaperInfo.getServiceName();
    	        }
    	        Log.i(TAG , "--------receiver---wallpaper--set----serviceName  "+serviceName+"---isEqula  "+serviceName.equals(LIVE_WALLPAPER_SERVICE)+"==extra-- "+intent.getExtras());

    	        // Only a static wallpaper is captured and offered as a live wallpaper.
    	        if(TextUtils.isEmpty(serviceName)){
    		        reportWallpaper(context, wManager);
    	        }
    		
    	}

    }
    
    /**
     * Only deletes a regular file, so a directory with that name is left alone.
     */
    private static void deleteFileIfExists(String path, String fileName) {
        File file = new File(path, fileName);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

}
