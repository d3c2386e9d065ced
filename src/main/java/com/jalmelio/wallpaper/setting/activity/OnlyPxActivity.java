/*
 * Shows an activity whose window is shrunk to a single pixel at the top-left corner. It stays open
 * until a broadcast with the FinishOnlyPxActivity action arrives or the back key is pressed. On
 * creation it registers that finish receiver and stores today's short-format date under
 * "onepx_day_use". onDestroy unregisters the same receiver instance.
 */
package com.jalmelio.wallpaper.setting.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.jalmelio.wallpaper.common.display.AppPrefs;

import java.text.DateFormat;
import java.util.Date;

public class OnlyPxActivity extends Activity {
	/**
	 * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			OnlyPxActivity.this.finish();
		}
	};

	// 记录最近一次使用的日期
	private void recordDailyUse() {
		Log.i("pww", "BroadcastReceiver=======ACTION_SCREEN_OFF===useOwnPxpaper====");
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		// SHORT uses the device locale's style, so the stored day is a locale-dependent string
		// compared as plain text.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		String today = dateFormat.format(date);
		String last = AppPrefs.getInstance(this).getString("onepx_day_use");
		// Any stored value other than today's string leads to a write, including no stored value
		// at all, so the preference is written at most once per formatted day.
		if (!today.equals(last)) {
			Log.i("pww", "BroadcastReceiver=======ACTION_SCREEN_OFF===useOwnPxpaper==mm==");
			AppPrefs.getInstance(this).putString("onepx_day_use", today);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Gravity LEFT|TOP with x and y of 0 pins the window to the top-left corner, and a width
		// and height of 1 make it one pixel.
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.x = 0;
		attributes.y = 0;
		attributes.width = 1;
		attributes.height = 1;
		window.setAttributes(attributes);

		registerReceiver(finishReceiver, new IntentFilter("com.prisanex.only.FinishOnlyPxActivity"));
		Log.i("pww", "BroadcastReceiver=======ACTION_SCREEN_OFF===onCreate====");
		recordDailyUse();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		Log.e("GifHeaderParser", "GifHeaderParseronDestory");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		// Every key, back included, returns false, so the event is reported as not consumed even
		// after finish().
		return false;
	}
}
