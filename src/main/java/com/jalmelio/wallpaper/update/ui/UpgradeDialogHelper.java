/*
 * Shows upgrade dialogs and carries out the chosen install path for an UpgradePOJO. Both dialogs
 * offer an install button. It either opens the system installer on an APK already at the expected
 * path or queues a download through DownloadClient. The two-button variant adds a second button
 * that either calls the SDK's a.a or runs its own download with a progress notification. Both
 * download paths build the target from updateDir, "livepaper_" and the version code. The progress
 * download keeps its notification objects in static fields shared across calls and clears them
 * when a download ends.
 */
package com.jalmelio.wallpaper.update.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.filedownload.FileDownloader;
import com.jalmelio.filedownload.entity.DownloadEvent;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.update.pojo.UpgradePOJO;
import com.jalmelio.wallpaper.util.Logger;
import com.jalmelio.wallpaper.util.MarketUtil;
import com.jalmelio.wallpaper.util.NetworkUtil;
import com.jalmelio.wallpaper.util.ToastUtil;

import io.reactivex.functions.Consumer;

import java.io.File;

public class UpgradeDialogHelper {

    /**
     * Created lazily by downloadApkWithProgress and set back to null on failure or completion.
     * Notification id 1 is used throughout, so overlapping downloads share one notification.
     */
    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder notificationBuilder;

    public static void showNormalUpgradeDialog(Context context, UpgradePOJO pojo) {
        Logger.logDebug("xx","========data.version_code============"+pojo.version_name);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("发现新版本: V"+pojo.version_name).setMessage(pojo.notification);
            builder.setPositiveButton("立刻安装", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    installOrDownloadApk(context, pojo);
                }
            });
        // Back and outside taps dismiss the dialog only when neither forced flag is set. The
        // cancel button is dropped only for forcedWithoutCancel, so a forcedWithCancel dialog can
        // still be closed by its button.
        builder.setCancelable(!pojo.isForcedWithoutCancel() && !pojo.isForcedWithCancel());
        if(!pojo.isForcedWithoutCancel()){
            builder.setNegativeButton("取消", null);
        }
            AlertDialog dialog = builder.create();
            dialog.show();
            android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // Width is 90% of the screen, and height keeps its current value unless it exceeds 80%
            // of the screen. Example: a 1080x1920 screen gives width 972 and a cap of 1536; a
            // WRAP_CONTENT height of -2 is below the cap and stays.
            layoutParams.width = (int) (WallpaperHelper.getScreenWidth(context) * 0.9);
            layoutParams.height = (int) (layoutParams.height < WallpaperHelper.getScreenHeight(context) * 0.8 ? layoutParams.height : WallpaperHelper.getScreenHeight(context) * 0.8);
            dialog.getWindow().setAttributes(layoutParams);
    }

    public static void showSmartUpgradeDialog(Context context, UpgradePOJO pojo) {
        Logger.logDebug("xx","========data.version_code============"+pojo.version_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本: V"+pojo.version_name).setMessage(pojo.notification);
        builder.setPositiveButton("立刻安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                installOrDownloadApk(context, pojo);
            }
        });
        // This dialog never calls setCancelable, so it keeps the builder's default and has no
        // separate cancel button.
        builder.setNegativeButton("智能升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean baiduInstalled = MarketUtil.isPackageInstalled(context, "com.baidu.appsearch");
                // The SDK path is taken when the package is installed or Wi‑Fi is connected, with
                // a toast only when the package is missing. With neither, the APK is fetched
                // directly with a progress notification.
                if (baiduInstalled || NetworkUtil.isWifiConnected(context)) {
                    if (!baiduInstalled) {
                        Toast.makeText(context, "开始下载百度手机助手", Toast.LENGTH_SHORT).show();
                    }
                    com.baidu.aiupdatesdk.a.a(context);
                }else {
                    downloadApkWithProgress(context,pojo);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (WallpaperHelper.getScreenWidth(context) * 0.9);
        layoutParams.height = (int) (layoutParams.height < WallpaperHelper.getScreenHeight(context) * 0.8 ? layoutParams.height : WallpaperHelper.getScreenHeight(context) * 0.8);
        dialog.getWindow().setAttributes(layoutParams);
    }

    public static void installOrDownloadApk(Context context, UpgradePOJO data) {
        // Example: version_code 12 gives updateDir + "livepaper_12.apk". An existing file is
        // handed straight to the installer through a file Uri without downloading again.
        String path = Constants.StoragePaths.updateDir+"livepaper_" + data.version_code + ".apk";
        File file = new File(path);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            // A false result from canDownload ends the call with nothing queued.
            if (!ToastUtil.canDownload(context, 0)) {
                return;
            }
            // The entity is identified by the version code as text, and its target folder is the
            // same updateDir checked above.
            FileEntity pick = new FileEntity();
            pick.name = "livepaper_"+data.version_code;
            pick.url = data.url;
            pick.id =  data.version_code+"";
            pick.autoOpen = true;
            pick.coverDownload = true;
            pick.notificationTitle = data.version_name;
            pick.notificationType = NotificationType.PROGRESS;
            pick.notificationIconId = R.drawable.icon;
            pick.downType = DownType.OTHER;
            pick.extension = "apk";
            pick.targetFolder = Constants.StoragePaths.updateDir;
            try {
                Log.i("rroe","mThemeState=======nuknow03======");
                DownloadClient.getInstance().download(pick, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    private static void downloadApkWithProgress(final Context context, UpgradePOJO data) {
        final String path = Constants.StoragePaths.updateDir+"livepaper_" + data.version_code + ".apk";
        // Manager and builder are created together, so checking one covers both; the builder uses
        // the application context.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSmallIcon(R.mipmap.icon);
        }
        // download() and receiveStatus() are two separate subscriptions on the same url. The first
        // reports the start or a failure, while the second drives progress, failure and
        // completion.
        FileDownloader.getInstance(context.getApplicationContext()).download(
                data.url,"livepaper_" + data.version_code + ".apk", Constants.StoragePaths.updateDir
        ).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                ToastUtil.showShortToast(context,"开始下载");
                // On start, a 0% progress bar is posted under id 1.
                notificationBuilder.setProgress(100, 0, false);
                notificationManager.notify(1, notificationBuilder.build());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtil.showShortToast(context,"下载失败");
                notificationManager.cancel(1);
                // Clearing both fields makes the next call rebuild them.
                notificationManager = null;
                notificationBuilder = null;
            }
        });
        FileDownloader.getInstance(context.getApplicationContext()).receiveStatus(data.url).subscribe(new Consumer<DownloadEvent>() {
            @Override
            public void accept(DownloadEvent progress) throws Exception {
                switch (progress.getFlag()) {
                    // default is listed first but, as in any Java switch, runs only for flags
                    // matching no case. Percent is truncated by the int cast: 42.7 becomes 42 and
                    // the text "42%".
                    default:
                        notificationBuilder.setProgress(100, (int) progress.getStatus().getPercent(), false);
                        notificationBuilder.setContentText(((int) progress.getStatus().getPercent()) + "%");
                        notificationManager.notify(1, notificationBuilder.build());
                        break;
                    // download failed
                    case DownloadEvent.FAILED:
                        ToastUtil.showShortToast(context,"下载失败");
                        notificationManager.cancel(1);
                        notificationManager = null;
                        notificationBuilder = null;
                        break;
                    // download completed: install the apk
                    case DownloadEvent.COMPLETED:
                        // path is built from the same folder and file name passed to download(),
                        // so the finished file is the one opened in the installer.
                        File apkFile = new File(path);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        context.startActivity(intent);
                        notificationManager.cancel(1);
                        notificationManager = null;
                        notificationBuilder = null;
                        break;
                }
            }
        });
    }
}
