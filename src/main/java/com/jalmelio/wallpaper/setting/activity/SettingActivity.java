/*
 * Builds the settings screen. Three checkboxes keep their states in AppPrefs and report changes to
 * StatService. Rows clear the cache, check for updates, open feedback, join a group, open the
 * white-list page, rate the app, stop the app or close the screen. initViews, called once from
 * onCreate, reads stored values and attaches listeners, and onClick dispatches each row by view
 * id. Floating-window permission screens are opened under two request codes that onActivityResult
 * re-checks. Cache clearing runs on a worker thread and reports back through SettingHandler.
 */
package com.jalmelio.wallpaper.setting.activity;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseActivity;
import com.jalmelio.wallpaper.common.base.BaseSwipeActivity;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.net.MobileInfo;
import com.jalmelio.wallpaper.mine.activity.FeedBackActivity;
import com.jalmelio.wallpaper.part.enter.activity.WelcomeActivity;
import com.jalmelio.wallpaper.part.home.widget.FloatWindowManager;
import com.jalmelio.wallpaper.setting.file.FileUtils;
import com.jalmelio.wallpaper.update.control.UpdateChecker;
import com.jalmelio.wallpaper.util.ToastUtil;
import com.tencent.stat.StatService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Properties;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True while a cache-clear thread runs; clearCache checks it so repeated taps start no second
     * thread, and the worker resets it when done.
     */
    private boolean clearing;
    private View cacheView, versionView, feedbackView, markView, stopView, closeView;
    private CheckBox wifiPlayBox, floatWindowBox, voiceBox;
    /**
     * Read from the "from" intent extra; exitPage opens WelcomeActivity before finishing only when
     * it equals 1.
     */
    private int from = 0;
    private TextView versionText;
    /**
     * Tells onActivityResult which permission screen returned: 7000 for the app-details screen,
     * 7001 for the manage-overlay screen.
     */
    private final int requestCodeOverlay = 7000;
    private final int requestCodeOverlayManage = 7001;

    /**
     * Starts from true and narrows it. On API 23+ Settings.canDrawOverlays must pass, and when
     * WallpaperHelper.isXiaomi() is true hasOverlayPermission must also pass. Below API 23 on
     * other devices it returns true with no check.
     */
    public static boolean canUseFloatWindow(Context appContext) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.canDrawOverlays(appContext);
        }
        if (WallpaperHelper.isXiaomi()) {
            result = result && WallpaperHelper.hasOverlayPermission(appContext);
        }
        return result;
    }

    /**
     * Holds this activity only weakly, so a message that arrives after the activity is collected
     * shows nothing.
     */
    private Handler uiHandler = new SettingHandler(this);

    /**
     * Passed to FeedBackActivity.openQqQrCode when the group row is tapped.
     */
    final String groupKey = "QQ_GROUP_KEY_PLACEHOLDER";

    private void initViews() {
        wifiPlayBox = findViewById(R.id.sb_wifi_play);// WiFi 环境自动播放
        boolean isOpen = AppPrefs.getInstance(SettingActivity.this).getBoolean("wifi_play", true);
        wifiPlayBox.setChecked(isOpen);
        wifiPlayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("play_wifi", isChecked ? "1" : "0");
                Properties prop = new Properties();
                // The event type becomes wifi_auto_play_open or wifi_auto_play_close, and the new
                // state is saved on every change.
                prop.setProperty("type", "wifi_auto_play_" + (isChecked ? "open" : "close"));
                StatService.trackCustomKVEvent(SettingActivity.this, "setting_panel", prop);
                AppPrefs.getInstance(SettingActivity.this).putBoolean("wifi_play", isChecked);
            }
        });

        floatWindowBox = findViewById(R.id.sb_close_flow);// 关闭浮层
        // The stored flag defaults to true only when both isXiaomi() and isMarshmallowOrLater()
        // are false.
        boolean defaultFloatWindow = !WallpaperHelper.isXiaomi() && !WallpaperHelper.isMarshmallowOrLater();
        isOpen = AppPrefs.getInstance(SettingActivity.this).getBoolean("flow_close", defaultFloatWindow);
        // The box shows checked only when the stored flag is set and canUseFloatWindow passes, so
        // a saved true still shows unchecked once permission is revoked.
        floatWindowBox.setChecked(isOpen && canUseFloatWindow(this));
        floatWindowBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Properties prop = new Properties();
                prop.setProperty("type", "show_float_" + (isChecked ? "open" : "close"));
                StatService.trackCustomKVEvent(SettingActivity.this, "setting_panel", prop);
                // On API 23+ without overlay permission, the box is forced off and the dialog
                // shown whichever way the user toggled it; nothing is saved in this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(SettingActivity.this)) {
                    // The listener is removed around setChecked(false) so that call does not
                    // re-enter this callback, then the same anonymous listener is put back.
                    floatWindowBox.setOnCheckedChangeListener(null);
                    floatWindowBox.setChecked(false);
                    floatWindowBox.setOnCheckedChangeListener(this);
                    showOverlayPermissionDialog();
                } else if (WallpaperHelper.isXiaomi() && !WallpaperHelper.hasOverlayPermission(SettingActivity.this) && isChecked) {
                    floatWindowBox.setOnCheckedChangeListener(null);
                    floatWindowBox.setChecked(false);
                    floatWindowBox.setOnCheckedChangeListener(this);
                    showFloatPermissionDialog();
                } else {
                    AppPrefs.getInstance(SettingActivity.this).putBoolean("flow_close", isChecked);
                    // Saving false also hides the small floating window through
                    // FloatWindowManager.
                    if (!isChecked) {
                        FloatWindowManager.hideSmallWindow(getApplicationContext());
                    }
                }

            }
        });

        voiceBox = findViewById(R.id.sb_voice);// 声音
        isOpen = AppPrefs.getInstance(SettingActivity.this).getBoolean("open_voice", true);
        voiceBox.setChecked(isOpen);
        voiceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Properties prop;
                // Turning sound off saves false and, only while this app's wallpaper is active,
                // sends the live-wallpaper intent with wallpaper_set 2. Turning it on saves true
                // and sends 1.
                if (!isChecked) {
                    prop = new Properties();
                    prop.setProperty("type", "open_voice_close");
                    StatService.trackCustomKVEvent(SettingActivity.this, "setting_panel", prop);
                    AppPrefs.getInstance(SettingActivity.this).putBoolean("open_voice", false);
                    if (isWallpaperRunning()) {
                        Intent intent = WallpaperHelper.createLiveWallpaperIntent(SettingActivity.this);
                        intent.putExtra("wallpaper_set", 2);
                        SettingActivity.this.startService(intent);
                    }
                } else {
                    prop = new Properties();
                    prop.setProperty("type", "open_voice_open");
                    StatService.trackCustomKVEvent(SettingActivity.this, "setting_panel", prop);
                    AppPrefs.getInstance(SettingActivity.this).putBoolean("open_voice", true);
                    if (isWallpaperRunning()) {
                        Intent intent = WallpaperHelper.createLiveWallpaperIntent(SettingActivity.this);
                        intent.putExtra("wallpaper_set", 1);
                        SettingActivity.this.startService(intent);
                    }
                }
            }
        });

        cacheView = findViewById(R.id.ll_cache); // 清除缓存
        versionView = findViewById(R.id.ll_version);// 版本更新
        feedbackView = findViewById(R.id.ll_feedback);// 意见反馈
        markView = findViewById(R.id.ll_mark);// 评分
        stopView = findViewById(R.id.ll_stop); // 退出

        versionText = findViewById(R.id.tv_version);

        View whiteListLayout = findViewById(R.id.ll_baimingdan);
        // The row is hidden when the stored white_list_url is null or empty, which is the same
        // value WhiteListActivity loads.
        if (TextUtils.isEmpty(AppPrefs.getInstance(this).getString("white_list_url"))) {
            whiteListLayout.setVisibility(View.GONE);
        }
        whiteListLayout.setOnClickListener(this);

        versionText.setText(getString(R.string.li_current) + MobileInfo.getAppVersionName(this));

        // 加入QQ群
        View qqLayout = findViewById(R.id.ll_add_group);
        qqLayout.setOnClickListener(this);

        closeView = findViewById(R.id.fl_close);// 关闭页面

        closeView.setOnClickListener(this);
        cacheView.setOnClickListener(this);
        versionView.setOnClickListener(this);
        markView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        stopView.setOnClickListener(this);
    }

    /**
     * Used in the isXiaomi branch. The positive button opens the system app-details settings for a
     * fixed package URI, and onActivityResult handles the return under requestCodeOverlay. No
     * negative button is set.
     */
    private void showFloatPermissionDialog() {
        new AlertDialog.Builder(SettingActivity.this).setTitle(getString(R.string.notification)).setMessage(getString(R.string.need_set_window_premission)).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:com.wimx.meixiu");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivityForResult(intent, requestCodeOverlay);
            }
        }).show();
    }

    /**
     * Used on API 23+ when overlay drawing is not allowed. It opens the manage-overlay screen for
     * the same package URI under requestCodeOverlayManage.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showOverlayPermissionDialog() {
        new AlertDialog.Builder(SettingActivity.this).setTitle(getString(R.string.notification)).setMessage(getString(R.string.need_set_window_premission)).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:com.wimx.meixiu");
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageURI);
                startActivityForResult(intent, requestCodeOverlayManage);
            }
        }).show();
    }

    /**
     * Confirming sends wallpaper_set 4 to the live-wallpaper service and clears the current
     * wallpaper, printing any error. It then finishes every activity tracked by BaseActivity and
     * BaseSwipeActivity. Cancel only dismisses.
     */
    private void showStopDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.notification).setMessage(R.string.close_xingdong).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int whichButton) {
                Intent intent = WallpaperHelper.createLiveWallpaperIntent(SettingActivity.this);
                intent.putExtra("wallpaper_set", 4);
                SettingActivity.this.startService(intent);
                try {
                    WallpaperManager.getInstance(SettingActivity.this).clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseActivity.finishAll();
                BaseSwipeActivity.finishAll();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * 清理文件
     */
    private void clearCache() {
        if (!clearing) {
            clearing = true;
            // The delete runs off the UI thread. Afterwards the cache directory is recreated if
            // absent, clearing is reset, and message 28673 asks SettingHandler to show the success
            // toast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(Constants.StoragePaths.cacheDir);
                    FileUtils.deleteRecursively(file);
                    // deleteRecursively removes the directory itself as well, so it is recreated
                    // empty here.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    clearing = false;
                    Message message = Message.obtain();
                    message.what = 28673;
                    uiHandler.sendMessage(message);

                }
            }).start();
        }

    }

    private boolean isWallpaperRunning() {
        // The voice listener uses this to decide whether to notify the running wallpaper service.
        return WallpaperHelper.isOwnWallpaperActive(this);

    }

    /**
     * Static nested class holding the activity weakly so the handler keeps no strong reference to
     * it. Messages other than 28673, and any arriving after the activity is gone, are dropped.
     */
    private static class SettingHandler extends Handler {
        WeakReference<SettingActivity> activityRef;

        SettingHandler(SettingActivity activity) {
            this.activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SettingActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 28673:
                        ToastUtil.showLongToast(activity, activity.getString(R.string.li_clear_success));
                        break;
                    default:
                        break;
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_setting);
        // Defaults to 0 when the extra is absent, which makes exitPage just finish.
        from = getIntent().getIntExtra("from", 0);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back runs exitPage instead of the default handling.
            case KeyEvent.KEYCODE_BACK:
                exitPage();
                break;
        }
        return false;
    }

    private void exitPage() {
        if (from == 1) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code re-checks its own permission. setChecked(true) fires the checkbox
        // listener when the state changes, and the listener re-checks and stores the flag.
        if (requestCode == requestCodeOverlay) {
            if (WallpaperHelper.hasOverlayPermission(this)) {
                floatWindowBox.setChecked(true);
            }
        }
        if (requestCode == requestCodeOverlayManage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                floatWindowBox.setChecked(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case except fl_close and the group and white-list rows reports a setting_panel
            // event with its own type.
            case R.id.ll_cache:
                clearCache();
                Properties prop = new Properties();
                prop.setProperty("type", "cache_clear");
                StatService.trackCustomKVEvent(this, "setting_panel", prop);
                break;
            case R.id.ll_version:// 检查版本更新
                prop = new Properties();
                prop.setProperty("type", "check_update");
                StatService.trackCustomKVEvent(this, "setting_panel", prop);
                UpdateChecker.checkUpdateManually(this);
                break;
            case R.id.ll_feedback:// 意见反馈
                Intent intent = new Intent(this, FeedBackActivity.class);
                startActivity(intent);
                prop = new Properties();
                prop.setProperty("type", "feedback");
                StatService.trackCustomKVEvent(this, "setting_panel", prop);
                break;
            case R.id.ll_add_group:// 加入QQ群
                boolean open = FeedBackActivity.openQqQrCode(this, groupKey);
                // When openQqQrCode returns false, a toast is shown instead.
                if (!open) {
                    toast(getString(R.string.li_feedback_qq_not_install));
                }
                break;
            case R.id.ll_baimingdan:// 加入白名单
                Intent intent3 = new Intent(this, WhiteListActivity.class);
                startActivity(intent3);
                break;
            case R.id.ll_mark:
                // 去应用市场评分
                try {
                    // The market URI opens in a new task. If starting it throws, a short toast is
                    // shown, and the score event is still reported.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                } catch (Exception e) {
                    Toast.makeText(this, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                prop = new Properties();
                prop.setProperty("type", "score");
                StatService.trackCustomKVEvent(this, "setting_panel", prop);
                break;
            case R.id.ll_stop:
                // With this app's wallpaper active, stopping goes through the confirm dialog;
                // otherwise all tracked activities finish at once. close_app is reported either
                // way, even if the dialog is later cancelled.
                if (WallpaperHelper.isOwnWallpaperActive(this)) {
                    showStopDialog();
                } else {
                    BaseActivity.finishAll();
                    BaseSwipeActivity.finishAll();
                }
                prop = new Properties();
                prop.setProperty("type", "close_app");
                StatService.trackCustomKVEvent(this, "setting_panel", prop);
                break;
            case R.id.fl_close:
                exitPage();
                break;
            default:
                break;
        }
    }

}
