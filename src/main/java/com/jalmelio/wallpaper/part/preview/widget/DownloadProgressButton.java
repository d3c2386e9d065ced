/*
 * Draws a rounded button whose fill and label track the download of one wallpaper image or video,
 * and turns it into the "apply" action once the file is on disk. bindVideo works out the starting
 * FileState from the local file or the download service's record, then refreshStateText sets the
 * label. ButtonDownloadListener receives service callbacks, writes state and percent into the
 * view's fields, and posts a message to ButtonHandler. ButtonHandler re-renders on the handler's
 * thread and, after success, applies the wallpaper once and records the file in LivePaperManager's
 * lists. onClick chooses start, resume or apply from the current state, and onDraw paints the
 * matching background.
 */
package com.jalmelio.wallpaper.part.preview.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jalmelio.downloader.DownloadCallback;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.Md5Utils;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.enter.bean.AppBean;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.view.MXDialog;
import com.jalmelio.wallpaper.part.preview.util.VideoFileUtils;
import com.jalmelio.wallpaper.part.preview.util.WallpaperActions;
import com.jalmelio.wallpaper.setting.file.FileUtils;
import com.jalmelio.wallpaper.util.ImageFileUtil;
import com.jalmelio.wallpaper.util.MarketUtil;
import com.jalmelio.wallpaper.util.ToastUtil;
import com.tencent.stat.StatService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A text view that is its own click listener: the FileState in state drives the label, the drawing
 * and the click action, and callbacks change it asynchronously.
 */
public class DownloadProgressButton extends AppCompatTextView implements View.OnClickListener {
    protected int progressColor;
    protected int backgroundColor;
    protected float cornerRadius;
    protected float strokeWidth = 0;
    protected boolean strokeEnabled;
    protected Paint paint;
    private int maxProgress;
    private int minProgress;
    /**
     * Starts at -1 but initPaint sets it to 0; the animator moves this value toward
     * targetProgress, and drawProgress reads it on every frame.
     */
    private float currentProgress = -1;
    private float targetProgress;
    private RectF progressRect;
    private String progressText;
    private float progressRatio;
    private ValueAnimator progressAnimator;
    private boolean wallpaperApplied = false;
    private boolean videoApplied = false;
    protected int wallpaperSetMode;
    protected FileState state = FileState.STATE_UNKNOW;//默认状态
    /**
     * Whole-number percent from 0 to 100, computed by bindVideo or onProgress and read by
     * refreshStateText; onSuccess forces it to 100.
     */
    private long downloadedPercent = 0;
    private FileEntity fileEntity;
    /**
     * One message code shared by every callback, so removeMessages(messageWhat) drops all queued
     * refreshes at once.
     */
    private int messageWhat =1;
    private String errorMessage = "下载失败,点击重新下载";
    /**
     * Created while the view is constructed, so its messages run on the constructing thread's
     * looper, normally the UI thread, where the label and children may be touched.
     */
    private Handler handler = new ButtonHandler(this);
    private LinearLayout mainLayout;
    private ViewStatusListener statusListener;
    public CheckBox lockScreenCheck, launcherCheck;
    private VideoBean videoBean;
    private String dataTag;
    private String filePath;
    /**
     * Created by initDownloadCallback and handed to DownloadClient for download, resume and update
     * calls; it is null until bindVideo or a lazy init runs.
     */
    private DownloadCallback.Stub downloadCallback;
    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The setup order matters: readAttributes fills the colors and radius, then initPaint replaces
     * the radius with half of 40dp, so the styled corner radius is overwritten. Software layers
     * keep the PorterDuff blend in drawProgress working against the track pixels drawn just before
     * it.
     */
    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout previews stop here, and onDraw skips drawing for the same reason, since paint and
        // animator stay null in edit mode.
        if (isInEditMode()) return;
        readAttributes(context, attrs);
        initPaint();
        initAnimator();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    /**
     * Static installer path: if an APK for the package is already cached it opens the system
     * installer, otherwise it queues a notification-tracked download with no callback. For
     * example, package "a.b" maps to updateDir + "apptui_a.b.apk"; the appBean argument is not
     * read.
     */
    public static void startAppDownload(Context context, AppBean appBean, String packageName, String appName,
                                        String downloadUrl) {
        String fileName = "apptui_" + packageName;
        String filePath = Constants.StoragePaths.updateDir + fileName + ".apk";
        // The cached file name must match the name and extension given to the FileEntity below, or
        // a finished download would never be found here.
        boolean downloaded = new File(filePath).exists();
        if (downloaded) {
            File cachedFile = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(cachedFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            // A size of 0 is passed because the APK size is unknown here.
            if (ToastUtil.canDownload(context, 0)) {
                FileEntity entity = new FileEntity();
                entity.name = fileName;
                entity.url = downloadUrl;
                // The package name doubles as the download id, so a second request for the same
                // package refers to the same download record.
                entity.id = "" + packageName;
                entity.autoOpen = true;
                entity.coverDownload = true;
                entity.notificationTitle = appName;
                entity.notificationType = NotificationType.PROGRESS;
                entity.notificationIconId = R.drawable.icon;
                entity.downType = DownType.OTHER;
                entity.extension = "apk";
                entity.targetFolder = Constants.StoragePaths.updateDir;
                try {
                    Log.i("DownloadBtn","mThemeState=======nuknow03======");
                    // A RemoteException means the download service's process could not be reached;
                    // it is only logged, and the user gets no feedback.
                    DownloadClient.getInstance().download(entity, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void drawCanvas(Canvas canvas) {
        drawProgress(canvas);
    }

    /**
     * Acts only while downloading: it pauses the service download by resource id, creating the
     * callback first if needed. All other states are left as they are.
     */
    private void cancelDownload() {
        switch (state) {
            case STATE_UNKNOW:
                break;
            case STATE_PENDING:
                break;
            case STATE_DOWNLOADING:
                if (downloadCallback == null) {
                    initDownloadCallback();
                }
                // videoBean must already be bound, because the download id is its resid.
                DownloadClient.getInstance().pauseDownload(videoBean.resid);
                break;
            case STATE_PAUSE:
                break;
            case STATE_CANCEL:
                break;
            case STATE_SUCCESS:
                break;
        }
    }

    /**
     * Sets the progress range to 0..100 and the radius to half of 40dp, for example 20dp, which
     * fully rounds a 40dp-high button. It also resets state to STATE_UNKNOW until bindVideo runs.
     */
    private void initPaint() {
        float dpRadius = 40f;
        cornerRadius = WallpaperHelper.dpToPx(getContext(), dpRadius) / 2;
        maxProgress = 100;
        minProgress = 0;
        currentProgress = 0;
        strokeEnabled = false;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        state = FileState.STATE_UNKNOW;
        invalidate();
    }

    /**
     * 初始化进度动画
     */
    private void initAnimator() {
        // Each run lasts 500ms, and start() on a running animator restarts it from 0, so frequent
        // updates keep restarting the easing from the latest value.
        progressAnimator = ValueAnimator.ofFloat(0, 1).setDuration(500);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Each frame moves currentProgress part of the way from where it is now, not from
                // where the run began. For example, current 20, target 60 and fraction 0.5 give
                // 40, and fraction 1 lands exactly on the target.
                currentProgress = currentProgress + fraction * (targetProgress - currentProgress);
                DownloadProgressButton.this.invalidate();
            }
        });
    }

    /**
     * Maps state to the label and side effects; ButtonHandler calls it after every callback, and
     * bindVideo and bindCheckBoxes call it directly. Any exception, such as a missing videoBean,
     * is caught and logged, so a failed refresh leaves the old label in place.
     */
    private void refreshStateText() {
        try {
            switch (state) {
                case STATE_UNKNOW:
                    showIdleText(videoBean);
                    break;
                case STATE_PENDING://准备
                    setDownloadProgress("等待中", 0);
                    break;
                case STATE_DOWNLOADING:
                    // A finished transfer can still report DOWNLOADING before onSuccess arrives,
                    // so the file path is resolved and the listener is told the item is
                    // downloaded.
                    if (downloadedPercent == 100) {
                        if (filePath == null) {
                            checkLocalFile(videoBean);
                        }
                        if (statusListener != null) {
                            statusListener.onStatusChanged(true);
                        }
                    }
                    setDownloadProgress("下载中：", downloadedPercent);
                    break;
                case STATE_PAUSE:
                    setText("继续下载");
                    break;
                case STATE_CANCEL:
                    setText("继续下载");
                    break;
                case STATE_SUCCESS:// 壁纸下载成功后，显示应用按钮。
                    Log.e("DownloadBtn", "下载成功：" + filePath);
                    // filePath may be unset when the state came from a callback rather than
                    // bindVideo; checkLocalFile fills it only if the expected file exists.
                    if (TextUtils.isEmpty(filePath))
                        checkLocalFile(videoBean);
                    File themeFile = new File(filePath);
                    Log.e("DownloadBtn", "主题文件是否存在：" + themeFile.exists() + "<-->" + filePath);
                    if (themeFile.exists()) {
                        setText(getResources().getString(videoBean.iswallpaper ? R.string.use_wallpaper : R.string.use_wallpaper_video));
                        // The lock-screen checkbox appears only when both checkboxes are bound and
                        // a specific locker package is not installed.
                        if (lockScreenCheck != null && launcherCheck != null) {
                            Log.i("double", "wallPaperCheck======22===========");
                            if (!MarketUtil.isPackageInstalled(getContext(), "com.vlocker.locker")) {
                                lockScreenCheck.setVisibility(View.VISIBLE);
                            }
                        }
                        if (statusListener != null) {
                            statusListener.onStatusChanged(true);
                        }
                    } else {
                        setText("下载壁纸");
                    }
                    break;
                case STATE_FAIL:
                    showErrorText("下载壁纸", "下载异常！请检查下网络");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * True when the live wallpaper currently in use belongs to this app, as WallpaperHelper
     * decides; setSoundEnabled sends a service update only in that case.
     */
    private boolean isOwnWallpaperActive() {
        return WallpaperHelper.isOwnWallpaperActive(getContext());
    }
    private void startDownload() {
        if (ToastUtil.canDownload(getContext(), videoBean.size)) {
            FileEntity entity = new FileEntity();
            if(videoBean.title!=null&&!TextUtils.isEmpty(videoBean.title)){
                // Punctuation is removed from the title because it becomes part of the wallpaper
                // file name; checkLocalFile applies the same step.
                videoBean.title = ImageFileUtil.stripPunctuation(videoBean.title);
            }
            entity.url = videoBean.url;
            entity.id = videoBean.resid;
            entity.autoOpen = false;
            entity.coverDownload = false;
            entity.notificationTitle = videoBean.title;
            entity.notificationType = NotificationType.TICKER;
            entity.notificationIconId = R.drawable.notification_icon;
            if (videoBean.iswallpaper) {
                entity.downType = DownType.PHOTO;
                if(TextUtils.isEmpty(videoBean.title)){
                    // An empty title would give "resid@.jpg", so the resid is used as the title
                    // and saved back into videoBean.
                    videoBean.title = videoBean.resid;
                }
                entity.name = videoBean.resid + "@" + videoBean.title;
                entity.extension = "jpg";
                entity.targetFolder = Constants.StoragePaths.wallpaperDir;
            } else {
                entity.downType = DownType.OTHER;
                entity.name = Md5Utils.md5(videoBean.url);
                entity.extension = "mxv";
                entity.targetFolder = Constants.StoragePaths.videoDir;
            }
            try {
                // downloadCallback must be created first, by bindVideo or initDownloadCallback;
                // otherwise this view gets no progress or state updates.
                DownloadClient.getInstance().download(entity, downloadCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Runs only when the storage check passes, even if the service call failed.
            reportDownloadCount();
        }
    }

    /**
     * Reports one download of the bound resource on a new thread so the network request stays off
     * the UI thread. The type parameter follows iswallpaper, and nothing is sent for a null bean
     * or an empty resid.
     */
    private void reportDownloadCount() {
        if (videoBean != null) {
            if (videoBean.resid != null && videoBean.resid.length() > 0) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        if (videoBean.iswallpaper) {
                            ApiRequests
                                    .prefetch("https://api.example/v3/json.php?do=Act.Video.Down&type=wallpaper&id="
                                            + videoBean.resid);

                        } else {
                            ApiRequests
                                    .prefetch("https://api.example/v3/json.php?do=Act.Video.Down&type=video&id="
                                            + videoBean.resid);
                        }

                    }
                };
                thread.start();
            }

        }
    }
    /**
     * Sends a settings-click analytics event tagged wallpaper or video; it casts the context, so
     * the view must be hosted by an Activity.
     */
    private void trackSettingClick() {
        Properties p = new Properties();
        if (videoBean != null) {
            if (videoBean.iswallpaper) {
                p.setProperty("where", "main");
                p.setProperty("type", "wallpaper");
                StatService.trackCustomKVEvent((Activity) getContext(),
                        "resource_detail_setting_click", p);
            } else {
                p.setProperty("where", "main");
                p.setProperty("type", "video");
                StatService.trackCustomKVEvent((Activity) getContext(),
                        "resource_detail_setting_click", p);
            }
        }
    }
    /**
     * The listener holds this view only weakly, so the download service keeping the callback
     * registered does not keep the view alive.
     */
    private void initDownloadCallback() {
        Log.i("DownloadBtn", "onStart" + "=====initDownload=======");
        downloadCallback = new ButtonDownloadListener(this);
    }
    /**
     * Stops when the hosting Activity is already destroyed, since both paths open UI from it.
     * Wallpapers go straight to WallpaperActions.openVideo with the resolved filePath; videos, and
     * a null bean, go through the sound-mode dialog first.
     */
    private void applyWallpaper() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            if (activity.isDestroyed())
                return;
        } else {
            return;
        }
        if (videoBean != null && videoBean.iswallpaper) {
            WallpaperActions.openVideo((Activity) getContext(), filePath, videoBean);
        } else
            showSoundDialog((Activity) getContext(), videoBean);
    }

    /**
     * Does something only when both checkboxes are bound, the lock-screen box is checked, the
     * locker package is missing, and the saved app list has locker download details. In that case
     * it shows a toast and starts the APK download through startAppDownload.
     */
    private void installLockerIfNeeded() {
        if (lockScreenCheck != null && launcherCheck != null) {
            Log.i("double", "suoPingCheck======isChecked====m=======" + lockScreenCheck.isChecked());
            AppBean appBean = AppPrefs.getInstance(getContext()).getApps();
            if (lockScreenCheck.isChecked()) {
                if (!MarketUtil.isPackageInstalled(getContext(), "com.vlocker.locker")
                        && appBean != null && appBean.vlocker != null) {
                    ToastUtil.showLongToast(getContext(), "安装微锁屏，体验壁纸的屏保效果！");
                    Log.i("double", "wallPaperCheck======isChecked====kk===002====" + launcherCheck.isChecked());
                    startAppDownload(getContext(), appBean, appBean.vlocker.packagename, appBean.vlocker.name, appBean.vlocker.downurl);
                } else if (MarketUtil.isPackageInstalled(getContext(), "com.vlocker.locker")) {
                }
            }
        }
    }

    /*
     * 释放资源
     */
    public void release() {
        // Pauses an active download first, then drops every queued refresh so no ButtonHandler
        // message touches this view after it is released.
        this.cancelDownload();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 选择视频桌面的声音模式
     */
    public void showSoundDialog(final Activity activity, final VideoBean data) {
        // Both dialog buttons dismiss it, save the sound choice through setSoundEnabled, and then
        // apply the downloaded video, so the choice is stored before the wallpaper is set.
        final MXDialog dialog = new MXDialog(activity).choiceDialog();

        if (dialog != null) {
            dialog.titleTV.setText("桌面双击可静音");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {

                    // Back dismisses only on key-down, so the key-up of the same press does not
                    // run again; the search key is consumed so it cannot leave the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dialog.dismiss();
                    }
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                    return false;
                }
            });
            dialog.main_desc.setText("视频桌面声音设置");
            dialog.okText.setText("有声模式");

            dialog.okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    setSoundEnabled(true);
                    WallpaperActions.useDownloadedVideo(activity, videoBean);
                }
            });

            dialog.t_exit.setText("无声模式");
            dialog.cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    setSoundEnabled(false);
                    WallpaperActions.useDownloadedVideo(activity, videoBean);
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a two-style label: the first six characters use VideoNameStyle and the rest,
     * including the formatted size in full-width brackets, use VideoSizeStyle. It also resets
     * wallpaperSetMode to 0.
     */
    public void showSizeText(VideoBean bean) {
        wallpaperSetMode = 0;
        String str = getResources().getString(bean.iswallpaper ? R.string.use_wallpaper : R.string.use_wallpaper_video) + "（" + FileUtils.formatSize(bean.size) + "）";
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new TextAppearanceSpan(getContext(),
                R.style.VideoNameStyle), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(getContext(),
                R.style.VideoSizeStyle), 6, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ss);
    }
    /**
     * Entry point for a new item, and it must run before clicks or refreshes that read videoBean.
     * The callback is created first so updateDownload below has a listener to attach. State is
     * STATE_SUCCESS when the file exists on disk, otherwise the service's saved state, and
     * STATE_UNKNOW when there is no record or a lookup throws.
     */
    public void bindVideo(VideoBean bean, String data) {
        initDownloadCallback();
        videoBean = bean;
        dataTag = data;
        try {
            // checkLocalFile runs here for the log as well, so its title clean-up and filePath
            // side effects have already happened before the check below.
            Log.e("ThemeFile", "setData()-->isThemeExist:" + checkLocalFile(bean));
            if (checkLocalFile(videoBean)) {
                this.state = FileState.STATE_SUCCESS;
            } else {
                FileEntity entity = DownloadClient.getInstance().getFileEntity(videoBean.resid);
                if (entity != null && entity.fileState != null) {
                    Log.e("mxdownload", "存在下载记录:" + entity.downloadSize + "======entity.name=====" + entity.name);
                    this.state = entity.fileState;
                    long offset = entity.downloadSize;
                    long total = entity.totalSize;
                    // Rebuilds the on-disk path the same way onItemChanged does: folder + name +
                    // '.' + extension.
                    filePath = entity.targetFolder + entity.name + '.' + entity.extension;
                    videoBean.filePath = filePath;
                    Log.e("mxdownload", "文件位置:======mThemePath===m====" + filePath + "==========mThemeState======" + this.state);
                    // Only live or paused downloads are re-attached to this view's callback, so
                    // later progress reaches this instance.
                    if (FileState.STATE_DOWNLOADING == this.state
                            || FileState.STATE_PAUSE == this.state) {
                        Log.e("DownloadBtn", "文件位置:======mThemePath===m=mThemeState===" + this.state);
                        DownloadClient.getInstance().updateDownload(videoBean.resid, downloadCallback);
                    }
                    if (total != 0) {
                        // Long integer division rounds down; for example, 2500 of 10000 bytes
                        // gives 25. A zero total leaves the previous percent unchanged.
                        downloadedPercent = (100 * offset) / total;
                    }
                } else {
                    this.state = FileState.STATE_UNKNOW;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.state = FileState.STATE_UNKNOW;
        }

        Log.e("DownloadBtn", "setData():" + this.state);
        refreshStateText();
    }
    /**
     * Saves the "open_voice" preference and logs the choice. When this app's live wallpaper is
     * active, it also sends a service intent with wallpaper_set 1 for sound on or 2 for sound off,
     * so the running wallpaper applies the new mode.
     */
    public void setSoundEnabled(Boolean sound) {
        Properties p = new Properties();
        p.setProperty("where", "main");
        if (false == sound) {
            p.setProperty("type", "close_music");
            StatService.trackCustomKVEvent(getContext(),
                    "resource_detail_setting_music_click", p);
            AppPrefs.getInstance(getContext()).putBoolean("open_voice", false);
            if (isOwnWallpaperActive()) {
                Intent intent = WallpaperHelper.createLiveWallpaperIntent(getContext());
                intent.putExtra("wallpaper_set", 2);
                getContext().startService(intent);
            }
        } else {
            p.setProperty("type", "open_music");
            StatService.trackCustomKVEvent(getContext(),
                    "resource_detail_setting_music_click", p);
            AppPrefs.getInstance(getContext()).putBoolean("open_voice", true);
            if (isOwnWallpaperActive()) {
                Intent intent = WallpaperHelper.createLiveWallpaperIntent(getContext());
                intent.putExtra("wallpaper_set", 1);
                getContext().startService(intent);
            }
        }
    }

    /**
     * 更新下载进度
     *
     * @param progressText
     * @param progress
     */
    public void setProgress(String progressText, float progress) {
        // Values from 0 to 100 set the target and restart the animator, with the percent formatted
        // without decimals, for example 42.0 gives "42%". Values below 0 snap the bar to 0 and
        // keep the old text; values above 100 snap it to 100 and append the raw float, for example
        // "…120.0%".
        if (progress >= minProgress && progress <= maxProgress) {
            this.progressText = progressText + new DecimalFormat("##0").format(progress) + "%";
            this.targetProgress = progress;
            if (progressAnimator.isRunning()) {
                progressAnimator.start();
            } else {
                progressAnimator.start();
            }
        } else if (progress < minProgress) {
            currentProgress = 0;
        } else if (progress > maxProgress) {
            currentProgress = 100;
            this.progressText = progressText + progress + "%";
        }
        setText(this.progressText);
    }

    /**
     * Shows the error as a short toast and puts the state text back on the button.
     */
    public void showErrorText(String stateText, String error) {
        ToastUtil.showShortToast(getContext(), error);
        setText(stateText);
    }

    /**
     * 停止下载
     */
    public void stopDownloading() {
        // Only STATE_DOWNLOADING has an effect, and it hands off to cancelDownload, which pauses
        // the download; every other state is ignored.
        switch (state) {
            case STATE_UNKNOW:
                break;
            case STATE_PENDING:
                break;
            case STATE_DOWNLOADING:
                cancelDownload();
                break;
            case STATE_PAUSE:
                break;
            case STATE_CANCEL:
                break;
            case STATE_SUCCESS:
            case STATE_FAIL:
                break;
        }
    }

    /**
     * Resets state to STATE_UNKNOW and shows the default action label. Videos also get their
     * formatted size, and the first six characters use the name style as in showSizeText.
     */
    public void showIdleText(VideoBean bean) {
        state = FileState.STATE_UNKNOW;
        String str = getResources().getString(bean.iswallpaper ? R.string.use_wallpaper : R.string.use_wallpaper_video);
        if (!bean.iswallpaper) {
            str = str + "（" + FileUtils.formatSize(bean.size) + "）";
        }
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new TextAppearanceSpan(getContext(),
                R.style.VideoNameStyle), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(getContext(),
                R.style.VideoSizeStyle), 6, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ss);
    }

    /**
     * 更新下载进度
     *
     * @param progressText
     * @param progress
     */
    public void setDownloadProgress(String progressText, float progress) {
        // Same range handling and animation as setProgress. Wallpaper items show a fixed
        // downloading label with no percent, while the bar behind it still fills from
        // currentProgress.
        if (progress >= minProgress && progress <= maxProgress) {
            this.progressText = progressText + new DecimalFormat("##0").format(progress) + "%";
            this.targetProgress = progress;
            if (progressAnimator.isRunning()) {
                progressAnimator.start();
            } else {
                progressAnimator.start();
            }
        } else if (progress < minProgress) {
            currentProgress = 0;
        } else if (progress > maxProgress) {
            currentProgress = 100;
            this.progressText = progressText + progress + "%";
        }
        if (videoBean != null && videoBean.iswallpaper) {
            setText("下载中");
        } else {
            setText(this.progressText);
        }
    }

    /**
     * Forces the success state and label without checking the file; wallpaperSetMode becomes 3.
     */
    public void markSuccess() {
        wallpaperSetMode = 3;
        state = FileState.STATE_SUCCESS;
        setText(getResources().getString(videoBean.iswallpaper ? R.string.use_wallpaper : R.string.use_wallpaper_video));
    }

    /**
     * Works out where the item's file should be and reports whether it exists. This changes the
     * bean: a null title becomes "" and titles lose punctuation. Local videos use their url as the
     * path and copy it to data.filePath. The field filePath is set only when the file exists; the
     * local variable of the same name hides it until then.
     */
    public boolean checkLocalFile(VideoBean data) {
        boolean exist = false;
        String filePath = "";
        if(data.title==null){
            data.title="";
        }
        data.title = ImageFileUtil.stripPunctuation(data.title);
        if (data.iswallpaper)
            filePath = Constants.StoragePaths.wallpaperDir + data.resid + "@" + data.title + ".jpg";
        else {
            if(data.isLocal){
                filePath = data.url;
                data.filePath = filePath;
            }else{
                // Remote videos are named by the MD5 of their URL, so the same URL always maps to
                // the same cached file.
                filePath = Constants.StoragePaths.videoDir + Md5Utils.md5(data.url) + ".mxv";
            }
        }
        File themeFile = new File(filePath);
        if (themeFile.exists()) {
            this.filePath = filePath;
            exist = true;
        }
        return exist;
    }

    /**
     * Dispatches on state: start a download (or pause one the service reports as unknown), resume
     * pending or paused ones, ignore taps while downloading, apply when succeeded, and retry after
     * a failure. Analytics events are sent first for most states. Any exception, including a null
     * videoBean in the later cases, is caught and logged.
     */
    @Override
    public void onClick(View view) {
        try {
            Properties p = new Properties();
            p.setProperty("where", "main");
            Log.i("DownloadBtn", "mThemeState=============" + state);
            switch (state) {
                case STATE_UNKNOW:
                    if (videoBean != null) {
                        if (videoBean.iswallpaper) {
                            p.setProperty("type", "wallpaper");
                        } else {
                            p.setProperty("type", "video");
                        }
                        StatService.trackCustomKVEvent((Activity) getContext(),
                                "resource_detail_download_click", p);
                    // fileEntity is filled only by onItemChanged, so on a fresh bind it is null
                    // and a tap starts a new download.
                    if (fileEntity != null && fileEntity.fileState == FileState.STATE_UNKNOW)
                        DownloadClient.getInstance().pauseDownload(videoBean.resid);
                    else {
                        startDownload();
                        }
                    }
                    break;
                case STATE_PENDING:
                    // resumeDownload gets downloadCallback without the lazy init used for
                    // STATE_PAUSE, so it relies on bindVideo having created it.
                    DownloadClient.getInstance().resumeDownload(videoBean.resid, downloadCallback);
                    break;
                case STATE_DOWNLOADING:
                    Log.i("BtnClick", "-----下载中");
                    break;
                case STATE_PAUSE: {
                    p.setProperty("state", "pause");
                    if (videoBean.iswallpaper)
                        p.setProperty("type", "wallpaper");
                    else
                        p.setProperty("type", "video");
                    StatService.trackCustomKVEvent((Activity) getContext(),
                            "resource_detail_download_state_click", p);
                    if (downloadCallback == null) {
                        initDownloadCallback();
                    }
                    DownloadClient.getInstance().resumeDownload(videoBean.resid, downloadCallback);
                    break;
                }
                case STATE_CANCEL: {
                    p.setProperty("state", "cancel");
                    if (videoBean.iswallpaper)
                        p.setProperty("type", "wallpaper");
                    else
                        p.setProperty("type", "video");
                    StatService.trackCustomKVEvent((Activity) getContext(),
                            "resource_detail_download_state_click", p);
                    break;
                }
                case STATE_SUCCESS:// 壁纸下载成功后，显示应用按钮。
                    Log.e("ThemeFile", "下载成功：" + filePath);
                    if (TextUtils.isEmpty(filePath))
                        checkLocalFile(videoBean);
                    File themeFile = new File(filePath);
                    Log.e("ThemeFile", "主题文件是否存在：" + themeFile.exists() + "<-->" + filePath);
                    if (themeFile.exists()) {
                        setText(getResources().getString(!videoBean.iswallpaper ? R.string.use_wallpaper_video : R.string.use_wallpaper));
                        Log.i("DownloadBtn", "========apply====mThemePath============" + filePath);
                        // Applying is followed by the analytics event and then the optional locker
                        // install, so the locker prompt comes after the wallpaper flow starts.
                        applyWallpaper();
                        trackSettingClick();
                        installLockerIfNeeded();
                    } else {
                        setText(getResources().getString(!videoBean.iswallpaper ? R.string.use_wallpaper_video : R.string.use_wallpaper));
                    }
                    break;
                case STATE_FAIL: {
                    p.setProperty("state", "fail");
                    if (videoBean.iswallpaper)
                        p.setProperty("type", "wallpaper");
                    else
                        p.setProperty("type", "video");
                    StatService.trackCustomKVEvent((Activity) getContext(),
                            "resource_detail_download_state_click", p);
                    if (videoBean != null) {
                        // Same as STATE_UNKNOW: a service entry still marked unknown is paused,
                        // otherwise the download starts again.
                        if (fileEntity != null && fileEntity.fileState == FileState.STATE_UNKNOW){
                            DownloadClient.getInstance().pauseDownload(videoBean.resid);
                        }else {
                            Log.i("DownloadBtn", "mThemeState=======nuknow02======");
                            startDownload();
                            }
                    }
                }
                break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The background is painted before super.onDraw so the label text sits on top of the bar.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            drawCanvas(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * 绘制进度条背景与进度背景
     *
     * @param canvas
     */
    protected void drawProgress(Canvas canvas) {
        // The rectangle is inset by the stroke width only when a border is enabled, so the border
        // stays inside the view's measured bounds.
        progressRect = new RectF();
        progressRect.left = strokeEnabled ? strokeWidth : 0;
        progressRect.top = strokeEnabled ? strokeWidth : 0;
        progressRect.right = getMeasuredWidth() - (strokeEnabled ? strokeWidth : 0);
        progressRect.bottom = getMeasuredHeight() - (strokeEnabled ? strokeWidth : 0);


        /**
         * 绘制边框
         */
        if (strokeEnabled) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(progressColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        switch (state) {
            case STATE_UNKNOW:
                paint.setColor(progressColor);
                canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
                break;
            case STATE_PENDING://准备
                paint.setColor(progressColor);
                canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
                break;
            case STATE_DOWNLOADING://下载中
                // Ratio from 0 to 1 of the animated progress; for example, currentProgress 40
                // gives 0.4.
                progressRatio = currentProgress / (maxProgress + 0.0f);
                /**
                 * 绘制底色
                 */
                paint.setColor(backgroundColor);
                canvas.save();
                canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
                /**
                 * 利用 图形混合（PorterDuffXfermode）绘制进度
                 */
                PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
                paint.setColor(progressColor);
                paint.setXfermode(xfermode);
                // The fill edge scales the rectangle's right coordinate; for example, a 300px-wide
                // view with no stroke at ratio 0.4 fills up to x = 120.
                float right = progressRect.right * progressRatio;
                canvas.drawRect(progressRect.left, progressRect.top, right, progressRect.bottom, paint);
                canvas.restore();
                // The xfermode is cleared because the same paint draws every state, and a leftover
                // blend mode would change later frames.
                paint.setXfermode(null);
                break;
            case STATE_PAUSE:
                paint.setColor(progressColor);
                canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
                break;
            case STATE_CANCEL:
                paint.setColor(progressColor);
                canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
                break;
            case STATE_SUCCESS:// 下载完成
                paint.setColor(progressColor);
                canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
                break;
            case STATE_FAIL:
                paint.setColor(progressColor);
                canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
                break;
        }
    }

    /**
     * Reads the progress and track colors (defaults #3385FF and #E8E8E8) and a corner radius. The
     * TypedArray is recycled in finally so it goes back to the pool even if a read throws.
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressButton);
        try {
            progressColor = typedArray.getColor(R.styleable.DownloadProgressButton_dpb_progress_color,
                    Color.parseColor("#3385FF"));
            backgroundColor = typedArray.getColor(R.styleable.DownloadProgressButton_dpb_track_color,
                    Color.parseColor("#E8E8E8"));
            cornerRadius = typedArray.getDimension(R.styleable.DownloadProgressButton_dpb_corner_radius, 0);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * 配合checkbox联动，进行处理
     *
     * @param lockScreen
     * @param launcher
     */
    public void bindCheckBoxes(CheckBox lockScreen, CheckBox launcher) {
        // The checkboxes are used only while both are non-null; the refresh then shows the
        // lock-screen box if the item has already succeeded.
        lockScreenCheck = lockScreen;
        launcherCheck = launcher;
        refreshStateText();
    }

    public void setCheckMain(LinearLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    public void setUpdateViewStatus(ViewStatusListener viewStatus) {
        statusListener = viewStatus;
    }

    /**
     * Told true when the bound item is fully downloaded, from refreshStateText's
     * DOWNLOADING-at-100 and SUCCESS paths.
     */
    public interface ViewStatusListener {
        void onStatusChanged(boolean isDown);
    }

    /**
     * Runs the UI work for download callbacks on the handler's thread and holds the button weakly,
     * so queued messages do not keep a detached view alive.
     */
    private static class ButtonHandler extends Handler {
        WeakReference<DownloadProgressButton> buttonRef;

        public ButtonHandler(DownloadProgressButton buttonRef) {
            this.buttonRef = new WeakReference<DownloadProgressButton>(buttonRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadProgressButton button = buttonRef.get();
            if (button != null) {
                button.refreshStateText();
                if (button.state == FileState.STATE_SUCCESS) {
                    // wallpaperApplied makes apply run only once per button, even when several
                    // success messages arrive.
                    if (!button.wallpaperApplied) {
                        button.wallpaperApplied = true;
                        button.applyWallpaper();
                    }
                    if (!button.videoBean.iswallpaper) {
                        // Rebuilds the same md5(url) + ".mxv" path that startDownload used. The
                        // file is added to LivePaperManager.pendingFiles only if the list does not
                        // already hold it, and the list is created lazily.
                        File data = new File(Constants.StoragePaths.videoDir + Md5Utils.md5(button.videoBean.url) + ".mxv");
                        if (LivePaperManager.pendingFiles == null) {
                            LivePaperManager.pendingFiles = new ArrayList<File>();
                        }
                        if (LivePaperManager.pendingFiles.contains(data) == false) {
                            LivePaperManager.pendingFiles.add(data);
                        }
                        VideoFileUtils.downloadCover(button.getContext(), button.videoBean);
                        if (!button.videoApplied) {
                            button.videoApplied = true;
                        }
                    } else {
                        File videoFile = new File(Constants.StoragePaths.wallpaperDir
                                + button.videoBean.resid + "@" + button.videoBean.title + ".jpg");
                        if (LivePaperManager.videoFiles == null) {
                            LivePaperManager.videoFiles = new ArrayList<File>();
                        }
                        if (LivePaperManager.videoFiles.contains(videoFile) == false) {
                            LivePaperManager.videoFiles.add(videoFile);
                        }
                    }
                }
            }
        }
    }

    /**
     * AIDL callback stub that the download service calls. Each callback records the new state on
     * the button and posts one refresh message; when the button has been collected, the weak
     * reference returns null and the callback does nothing.
     */
    private static class ButtonDownloadListener extends DownloadCallback.Stub {
        WeakReference<DownloadProgressButton> buttonRef;
        private FileEntity data;
        /**
         * Counts progress callbacks since the last onStart, so only every tenth one triggers a
         * redraw.
         */
        private int progressCount = 0;

        public ButtonDownloadListener(DownloadProgressButton button) {
            buttonRef = new WeakReference<DownloadProgressButton>(button);
        }

        @Override
        public void onPending() {
            Log.i("DownloadBtn", "onPending");
            DownloadProgressButton button = buttonRef.get();
            if (button != null) {
                button.state = FileState.STATE_PENDING;
                button.handler.sendEmptyMessage(button.messageWhat);
            }
        }

        @Override
        public void onPause() {
            Log.i("DownloadBtn", "onPause");
            DownloadProgressButton button = buttonRef.get();
            if (button != null) {
                button.state = FileState.STATE_PAUSE;
                button.handler.sendEmptyMessage(button.messageWhat);
            }
        }

        @Override
        public void onStart() {
            Log.i("DownloadBtn", "onStart" + "============");
            progressCount = 0;
            DownloadProgressButton button = buttonRef.get();
            if (button != null) {
                button.state = FileState.STATE_DOWNLOADING;
                button.handler.sendEmptyMessage(button.messageWhat);
            }
        }

        @Override
        public void onSuccess() {
            Log.i("DownloadBtn", "onSuccess");
            DownloadProgressButton button = buttonRef.get();
            if (button != null) {
                // Queued refreshes are dropped before the final state is set, so the success
                // refresh is the next one the handler runs.
                button.handler.removeMessages(button.messageWhat);
                button.state = FileState.STATE_SUCCESS;
                button.downloadedPercent = 100;
                button.handler.sendEmptyMessage(button.messageWhat);
            }
        }

        @Override
        public void onCancel() {
            Log.i("DownloadBtn", "onStop");
            DownloadProgressButton button = buttonRef.get();
            if (button != null) {
                button.handler.removeMessages(button.messageWhat);
                button.state = FileState.STATE_CANCEL;
                button.handler.sendEmptyMessage(button.messageWhat);
            }
        }

        @Override
        public void onItemChanged(FileEntity data) {
            Log.i("DownloadBtn", "onData");
            this.data = data;
            DownloadProgressButton button = buttonRef.get();
            if (button != null) {
                button.fileEntity = data;
                // The path is taken from the service's entity only when the bean has none yet, so
                // a path found by bindVideo or checkLocalFile is kept.
                if(button.videoBean!=null&&TextUtils.isEmpty(button.videoBean.filePath)) {
                    button.videoBean.filePath = button.fileEntity.targetFolder
                            + button.fileEntity.name + '.'
                            + button.fileEntity.extension;
                    button.filePath = button.fileEntity.targetFolder
                            + button.fileEntity.name + '.'
                            + button.fileEntity.extension;
                }
            }
        }

        @Override
        public void onFail(String error) {
            Log.i("DownloadBtn", "onFailed:" + error);
            DownloadProgressButton button = buttonRef.get();
            if (button != null) {
                button.handler.removeMessages(button.messageWhat);
                // The service's error text is kept on the button, but the STATE_FAIL label and
                // toast in refreshStateText use fixed wording.
                button.errorMessage = error;
                button.state = FileState.STATE_FAIL;
                button.handler.sendEmptyMessage(button.messageWhat);
            }
        }

        @Override
        public void onProgress(long current, long total) {
            Log.i("DownloadBtn", "onProgress" + current + "/" + total);
            DownloadProgressButton button = buttonRef.get();
            if (button != null) {
                button.state = FileState.STATE_DOWNLOADING;
                // Integer percent with a guard for an unknown total; for example, 3 of 8 bytes
                // gives 37, and total 0 gives 0.
                button.downloadedPercent = total != 0 ? (int) (100 * current / total) : 0;
                progressCount++;
                // Only every tenth progress event posts a refresh, at counts 10, 20 and so on,
                // which limits UI work; state and percent are still updated on every call.
                if (progressCount % 10 == 0) {
                    button.handler.sendEmptyMessage(button.messageWhat);
                }

            }
        }
    }
}
