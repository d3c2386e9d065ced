/*
 * Static helpers for applying a video as the live wallpaper, plus screen, permission, file and
 * date utilities. setLiveWallpaper writes the chosen path and flags to AppPrefs first. It then
 * either signals the already active wallpaper service through startService or returns a system
 * chooser intent. The caller launches that intent with startActivitySafe or
 * startActivityForResultSafe, whose failure path, showNotSupportedDialog, reads the same prefs
 * back. The AppPrefs keys "video_path", "is_wallpaper", "is_system" and "ugc_service_destroyed"
 * are the state these methods share.
 */
package com.jalmelio.wallpaper.common.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.mine.activity.FeedBackActivity;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.service.MovieLiveWallpaperMeixiuService;
import com.jalmelio.wallpaper.part.preview.util.WallpaperActions;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * <p>
 * 壁纸工具类.
 */
public class WallpaperHelper {

    /**
     * Paired with wallpaperService: isOwnWallpaperActive matches the active wallpaper against
     * both, and setLiveWallpaper builds its chooser ComponentName from both, so changing either
     * changes both paths.
     */
    public static String wallpaperPackage = "com.wimx.meixiu";

    public static String wallpaperService = "com.jalmelio.wallpaper.part.home.service.MovieLiveWallpaperMeixiuService";

    /**
     * Returns a color resource ID, not an ARGB value: a random name from R.array.video_bg_color is
     * resolved to the R.color field of that name.
     */
    public static int randomVideoBgColor(Context context) {
        String[] arrColor = context.getResources().getStringArray(R.array.video_bg_color);
        // Math.random() is in [0,1), so the index is in [0, length); with 3 names a draw of 0.7
        // gives index 2. The array must be non-empty, because this line sits outside the try.
        String color = arrColor[(int) (Math.random() * arrColor.length)];
        int mColor = R.color.video_bg_color_1;
        try {
            // If the name has no matching R.color field, the exception is swallowed and
            // video_bg_color_1 is returned.
            Field mField = R.color.class.getDeclaredField(color);
            mColor = mField.getInt(null);
        } catch (Exception e) {
        }
        return mColor;
    }

    public static boolean isOldAndroid() {
        boolean flag = false;
        // True on API 16 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            flag = true;
        }
        return flag;
    }

    public static boolean isMarshmallowOrLater() {
        boolean flag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = true;
        }
        return flag;
    }

    public static Intent createLiveWallpaperIntent(Context context) {
        return new Intent(context, MovieLiveWallpaperMeixiuService.class);
    }

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The added 0.5 rounds to nearest when the caller truncates to int, e.g. density 1.5 and
        // 3dp give 4.5 + 0.5 = 5.0.
        return metrics.density * dp + 0.5f;
    }

    public static boolean isXiaomi() {
        // Exact, case-sensitive comparison of the manufacturer string.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    private static int getScreenDimension(Context context, boolean width) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(dm);
        // Both public getters go through here, each reading a fresh copy of the default display's
        // metrics.
        return width ? dm.widthPixels : dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getScreenDimension(context, true);
    }

    public static int getScreenHeight(Context context) {
        return getScreenDimension(context, false);
    }

    public static boolean isOwnWallpaperActive(Context context) {
        boolean flag = false;
        // WallpaperManager returns null info when the current wallpaper is not a live one, so that
        // case is false without entering the try.
        if (WallpaperManager.getInstance(context).getWallpaperInfo() != null) {
            try {
                String mPackage = WallpaperManager.getInstance(context).getWallpaperInfo()
                        .getPackageName();
                String mService = WallpaperManager.getInstance(context).getWallpaperInfo()
                        .getServiceName();
                // Both the package and the service name must match the static fields; any
                // exception while reading them also yields false.
                if (mPackage != null && mPackage.equals(wallpaperPackage)) {
                    if (mService != null && mService.equals(wallpaperService)) {
                        flag = true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return flag;
    }

    public static boolean hasOverlayPermission(Context context) {
        boolean flag = false;
        try {
            Object mAppOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (mAppOps != null) {
                // AppOpsManager.checkOp is looked up and invoked reflectively; any lookup or
                // invocation failure leaves the result false.
                Method method = mAppOps.getClass().getMethod("checkOp", int.class, int.class,
                        String.class);
                if (method != null) {
                    int result = (Integer)method.invoke(mAppOps, 24, Binder.getCallingUid(),
                            context.getPackageName());
                    // Only MODE_ALLOWED counts; ignored, errored or default modes all give false.
                    flag = (result == AppOpsManager.MODE_ALLOWED);
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    public static String getVideoFilePath(VideoBean bean) {
        // The name is the MD5 of the video URL, so the same URL always maps to the same ".mxv"
        // file under the video directory.
        return Constants.StoragePaths.videoDir + Md5Utils.md5(bean.url) + ".mxv";
    }

    /**
     * Recurses into subdirectories. Returns null only when the top directory cannot be listed;
     * nested directories that cannot be listed are skipped.
     */
    public static ArrayList<String> findFilesByExtension(String dirpath, String ext) {
        ArrayList<String> imagePathList = new ArrayList<>();
        File fileAll = new File(dirpath);
        File[] files = fileAll.listFiles();
        if (null == files) {
            return null;
        } else {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    ArrayList<String> subPaths = findFilesByExtension(files[i].getAbsolutePath(), ext);
                    if (subPaths != null) imagePathList.addAll(subPaths);
                } else {
                    String filename = files[i].getName();
                    // Takes the text after the last dot, compared case-insensitively: "clip.MP4"
                    // matches "mp4". A name with no dot is compared whole, since lastIndexOf gives
                    // -1 and the substring starts at 0.
                    String extension = filename.substring(filename.lastIndexOf(".") + 1);
                    if (extension.equalsIgnoreCase(ext)) {
                        imagePathList.add(files[i].getAbsolutePath());
                    }
                }
            }
        }
        return imagePathList;
    }

    private static void showNotSupportedDialog(final Activity activity) {
        // Fallback for when the chooser intent cannot be started. It reads back the path and flag
        // that setLiveWallpaper stored.
        AppPrefs prefs = AppPrefs.getInstance(activity);
        String path = prefs.getString("video_path");
        Boolean isWallpaper = prefs.getBoolean("is_wallpaper", false);
        Log.i("aimoxiu", "videoBean.iswallpaper========00================");
        // For a wallpaper item, applying is retried through WallpaperActions with the stored path
        // and an empty VideoBean; otherwise the user is sent to feedback.
        if (isWallpaper) {
            Log.i("aimoxiu", "videoBean.iswallpaper========11================");
            VideoBean bean = new VideoBean();
            WallpaperActions.applyVideoFile(activity, path, bean);

        } else {
            new AlertDialog.Builder(activity).setTitle("提示")
                    .setMessage(activity.getString(R.string.not_support))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mIntent = new Intent(activity, FeedBackActivity.class);
                            // Only Errors are caught here; an Exception from startActivity would
                            // propagate out of the click handler.
                            try {
                                activity.startActivity(mIntent);
                                activity.finish();
                            } catch (Error e) {
                            }
                        }
                    }).show();
        }
    }

    /**
     * Returns null when path is empty or when this app's wallpaper is already active, since the
     * service was signalled directly; otherwise returns an intent the caller must launch. vb must
     * be non-null.
     */
    public static Intent setLiveWallpaper(Context context, String path, VideoBean vb) {
        Intent intent = null;
        if (null == path || path.isEmpty())
            return intent;
        AppPrefs prefs = AppPrefs.getInstance(context);
        // Read before the put below, so pre_iswallpaper records the previous choice rather than
        // the new one.
        boolean preiswallpaper = prefs.getBoolean("is_wallpaper", false);
        prefs.putString("video_path", path);
        prefs.putBoolean("pre_iswallpaper", preiswallpaper);
        prefs.putBoolean("is_wallpaper", vb.iswallpaper);
        // Switching from a wallpaper item to a non-wallpaper item clears the current live
        // wallpaper before the new path is applied.
        if (preiswallpaper == true && vb.iswallpaper == false) {
            clearLiveWallpaper(context);
        }
        boolean isActived = WallpaperHelper.isOwnWallpaperActive(context);
        // When already active, no chooser is needed: the service is started with the
        // "wallpaper_set" extra and is_system is set false.
        if (isActived) {
            Intent mIntent = createLiveWallpaperIntent(context);
            mIntent.putExtra("wallpaper_set", 3);
            prefs.putBoolean("is_system", false);
            context.startService(mIntent);
            showUseSuccessToast(context);
        } else {
            intent = new Intent();
            // Below API 16 there is no direct component extra, so the generic chooser is opened
            // and a toast names the entry to pick.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                Resources resource = context.getResources();
                Toast.makeText(context,
                        resource.getString(R.string.video_toast_prefix) + resource
                                .getString(R.string.video_pick_name) + resource
                                .getString(R.string.video_toast_suffix),
                        Toast.LENGTH_LONG).show();
            } else {
                // On API 16+ the intent names the component directly, is_system is set true and
                // ugc_sys_num is reset to 0.
                prefs.putInt("ugc_sys_num", 0);
                prefs.putBoolean("is_system", true);
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(wallpaperPackage, wallpaperService));
            }
            Toast mToast = Toast.makeText(context, "请点击 \"应用\" 使用本壁纸吧！",
                    Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
        return intent;
    }

    public static void showUseSuccessToast(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        // Reads the is_wallpaper value that setLiveWallpaper stored, which chooses which success
        // message is shown.
        boolean iswallpaper = prefs.getBoolean("is_wallpaper", false);
        Resources resource = context.getResources();
        Toast mToast = Toast.makeText(context,
                resource.getString((iswallpaper) ? R.string.use_paper_successed_wallpaper
                        : R.string.use_paper_successed_video),
                Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void clearLiveWallpaper(Context context) {
        Intent intent = createLiveWallpaperIntent(context);
        // Tells the service with "wallpaper_set" 4 before the system wallpaper is cleared.
        intent.putExtra("wallpaper_set", 4);
        context.startService(intent);
        WallpaperManager wallpaperManager = null;
        try {
            wallpaperManager = WallpaperManager.getInstance(context);
            // The destroyed flag is written before clear(), so it is already set by the time the
            // wallpaper is removed; failures are only printed.
            setServiceDestroyed(context, true);
            Log.i("wxq", "set----destory---------service ----- true");
            wallpaperManager.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentDate() {
        Date date = new Date(System.currentTimeMillis());
        // Short date format of the default locale, so the output differs across locales.
        return DateFormat
                .getDateInstance(DateFormat.SHORT).format(date);
    }

    public static void startActivityForResultSafe(Activity activity, Intent intent,
            int requestCode) {
        // A null intent is a no-op, which matches setLiveWallpaper returning null when the service
        // was already signalled.
        if (null != intent) {
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                showNotSupportedDialog(activity);
            }
        }
    }
    public static void startActivitySafe(Context context, Intent intent) {
        if (null != intent) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // The fallback casts context to Activity, so a non-Activity context that fails to
                // start the intent throws ClassCastException here.
                showNotSupportedDialog((Activity)context);
            }
        }
    }
    /**
     * 设置service的过期状态
     *
     * @param context
     * @param state
     */
    public static void setServiceDestroyed(Context context, Boolean state) {
        // Uses the application context, so the flag is stored in the same prefs no matter which
        // context calls.
        AppPrefs prefs = AppPrefs.getInstance(context.getApplicationContext());
        prefs.putBoolean("ugc_service_destroyed", state);
    }

    /**
     * 获取service的过期状态
     *
     * @param context
     */
    public static boolean isServiceDestroyed(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context.getApplicationContext());
        return prefs.getBoolean("ugc_service_destroyed", false);
    }

    /**
     * Null is ignored and any close failure is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }
}
