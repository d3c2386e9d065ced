/*
 * Expanded floating panel with a voice toggle and buttons that collapse it, open settings, launch
 * an app by package name or remove the floating window. The voice state is kept in AppPrefs under
 * "open_voice", default true. Each change is logged and, while this app's live wallpaper is
 * active, sent to the wallpaper service. Showing and hiding go through FloatWindowManager, which
 * holds the static big and small window instances.
 */
package com.jalmelio.wallpaper.part.home.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.setting.activity.SettingActivity;
import com.tencent.stat.StatService;

import java.util.Properties;

public class FloatWindowBigView extends LinearLayout
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  private TextView voiceTextView;

  public FloatWindowBigView(final Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
    findViewById(R.id.big_window_layout).setOnClickListener(this);
    findViewById(R.id.big_content_layout).setOnClickListener(this);
    findViewById(R.id.close_setting).setOnClickListener(this);
    findViewById(R.id.float_home).setOnClickListener(this);
    findViewById(R.id.close_xd_wallpaper).setOnClickListener(this);
    CheckBox checkBox = findViewById(R.id.float_big_voice_cb);
    boolean open = AppPrefs.getInstance(context).getBoolean("open_voice", true);
    checkBox.setChecked(open);

    // The label names the action still available: with voice on it offers to close it, and with
    // voice off it offers to open it.
    voiceTextView = findViewById(R.id.float_big_voice_text);
    voiceTextView.setText(
        checkBox.isChecked()
            ? getResources().getString(R.string.close_voice)
            : getResources().getString(R.string.open_voice));
    // The listener is attached after setChecked, so the stored initial state is not handled as a
    // user change.
    checkBox.setOnCheckedChangeListener(this);
  }

  @Override
  public void onCheckedChanged(CompoundButton cb, boolean checked) {

    Properties p = new Properties();
    p.setProperty("name", "voice");
    p.setProperty("value", checked ? "open" : "close");
    StatService.trackCustomKVEvent(getContext(), "float_window_view", p);
    voiceTextView.setText(
        checked
            ? getResources().getString(R.string.close_voice)
            : getResources().getString(R.string.open_voice));
    AppPrefs.getInstance(getContext()).putBoolean("open_voice", checked);
    // Only an active wallpaper of this app gets the change, through a service intent with
    // wallpaper_set 1 for on and 2 for off. The panel then collapses to the small window;
    // otherwise it stays open.
    if (WallpaperHelper.isOwnWallpaperActive(getContext())) {
      Intent intent = WallpaperHelper.createLiveWallpaperIntent(getContext());
      intent.putExtra("wallpaper_set", checked ? 1 : 2);
      getContext().startService(intent);

      FloatWindowManager.hideBigWindow(getContext().getApplicationContext());
      FloatWindowManager.showSmallWindow(getContext().getApplicationContext());
    }
  }

  @Override
  public void onClick(View v) {
    Properties p = new Properties();

    // big_content_layout is registered but has no case, so a tap inside the content does nothing,
    // while a tap on the outer layout collapses the panel.
    switch (v.getId()) {
      case R.id.big_window_layout:
        p.setProperty("name", "close");
        StatService.trackCustomKVEvent(getContext(), "float_window_view", p);

        FloatWindowManager.hideBigWindow(getContext().getApplicationContext());
        FloatWindowManager.showSmallWindow(getContext().getApplicationContext());
        break;
      case R.id.close_setting:
        p.setProperty("name", "setting");
        p.setProperty("value", "open_set");
        StatService.trackCustomKVEvent(getContext(), "float_window_view", p);

        Intent settingIntent = new Intent(getContext(), SettingActivity.class);
        settingIntent.putExtra("from", 1);
        // NEW_TASK lets the settings activity start from the floating view's context, which may
        // not be an activity.
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(settingIntent);
        FloatWindowManager.hideBigWindow(getContext().getApplicationContext());
        break;
      case R.id.float_home:
        p.setProperty("name", "video_home");
        StatService.trackCustomKVEvent(getContext(), "float_window_view", p);

        PackageManager pm = getContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.wimx.meixiu");
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        getContext().startActivity(intent);

        FloatWindowManager.hideBigWindow(getContext().getApplicationContext());
        break;
      case R.id.close_xd_wallpaper:
        p.setProperty("name", "remove");

        StatService.trackCustomKVEvent(getContext(), "float_window_view", p);

        FloatWindowManager.hideBigWindow(getContext().getApplicationContext());
        // Removal stores false under "flow_close" and, unlike the close case, does not show the
        // small window again.
        AppPrefs.getInstance(getContext().getApplicationContext()).putBoolean("flow_close", false);
        break;
    }
  }
}
