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

import com.jalmelio.downloader.DownloadManager;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.filedownload.FileDownloader;
import com.jalmelio.filedownload.entity.DownloadEvent;
import com.jalmelio.wallpaper.AppConfig;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.update.pojo.UpgradePOJO;
import com.jalmelio.wallpaper.util.CommonUtil;
import com.jalmelio.wallpaper.util.LogUtil;
import com.jalmelio.wallpaper.util.NetworkUtil;
import com.jalmelio.wallpaper.util.PackageUtil;
import com.jalmelio.wallpaper.util.ScreenUtil;

import io.reactivex.functions.Consumer;

import java.io.File;

public class UpgradeDialogHelper {

    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder notificationBuilder;

    public static void showNormalUpgradeDialog(Context context, UpgradePOJO pojo) {
        LogUtil.debug("xx","========data.version_code============"+pojo.version_name);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.a("发现新版本: V"+pojo.version_name).b(pojo.notification);
            builder.a("立刻安装", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    installOrDownloadApk(context, pojo);
                }
            });
        builder.a(!pojo.isForce3() && !pojo.isForce2());
        if(!pojo.isForce3()){
            builder.b("取消", null);
        }
            AlertDialog dialog = builder.b();
            dialog.show();
            android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = (int) (ScreenUtil.getScreenWidth(context) * 0.9);
            layoutParams.height = (int) (layoutParams.height < ScreenUtil.getScreenHeight(context) * 0.8 ? layoutParams.height : ScreenUtil.getScreenHeight(context) * 0.8);
            dialog.getWindow().setAttributes(layoutParams);
    }

    public static void showSmartUpgradeDialog(Context context, UpgradePOJO pojo) {
        LogUtil.debug("xx","========data.version_code============"+pojo.version_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.a("发现新版本: V"+pojo.version_name).b(pojo.notification);
        builder.a("立刻安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                installOrDownloadApk(context, pojo);
            }
        });
        builder.b("智能升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean baiduInstalled = PackageUtil.isAppInstalled(context, "com.baidu.appsearch");
                if (baiduInstalled || NetworkUtil.isWifi(context)) {
                    if (!baiduInstalled) {
                        Toast.makeText(context, "开始下载百度手机助手", Toast.LENGTH_SHORT).show();
                    }
                    com.baidu.aiupdatesdk.a.a(context);
                }else {
                    downloadApkWithProgress(context,pojo);
                }
            }
        });
        AlertDialog dialog = builder.b();
        dialog.show();
        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(context) * 0.9);
        layoutParams.height = (int) (layoutParams.height < ScreenUtil.getScreenHeight(context) * 0.8 ? layoutParams.height : ScreenUtil.getScreenHeight(context) * 0.8);
        dialog.getWindow().setAttributes(layoutParams);
    }

    public static void installOrDownloadApk(Context context, UpgradePOJO data) {
        String path = AppConfig.Dirs.updateDir+"livepaper_" + data.version_code + ".apk";
        File file = new File(path);
        if (file.exists()) {
            File apkFile = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            if (!CommonUtil.canDownload(context, 0)) {
                return;
            }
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
            pick.targetFolder = AppConfig.Dirs.updateDir;
            try {
                Log.i("rroe","mThemeState=======nuknow03======");
                DownloadManager.getInstance().download(pick, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    private static void downloadApkWithProgress(final Context context, UpgradePOJO data) {
        final String path = AppConfig.Dirs.updateDir+"livepaper_" + data.version_code + ".apk";
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSmallIcon(R.mipmap.icon);
        }
        FileDownloader.getInstance(context.getApplicationContext()).download(
                data.url,"livepaper_" + data.version_code + ".apk", AppConfig.Dirs.updateDir
        ).a(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                CommonUtil.showToast(context,"开始下载");
                notificationBuilder.setProgress(100, 0, false);
                notificationManager.notify(1, notificationBuilder.build());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                CommonUtil.showToast(context,"下载失败");
                notificationManager.cancel(1);
                notificationManager = null;
                notificationBuilder = null;
            }
        });
        FileDownloader.getInstance(context.getApplicationContext()).receiveStatus(data.url).d(new Consumer<DownloadEvent>() {
            @Override
            public void accept(DownloadEvent progress) throws Exception {
                switch (progress.getFlag()) {
                    default:
                        notificationBuilder.setProgress(100, (int) progress.getStatus().getPercent(), false);
                        notificationBuilder.setContentText(((int) progress.getStatus().getPercent()) + "%");
                        notificationManager.notify(1, notificationBuilder.build());
                        break;
                    // download failed
                    case 9996:
                        CommonUtil.showToast(context,"下载失败");
                        notificationManager.cancel(1);
                        notificationManager = null;
                        notificationBuilder = null;
                        break;
                    // download completed: install the apk
                    case 9995:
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
