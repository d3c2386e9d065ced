/*
 * Launcher entry point. It starts the statistics service, hands off at once to the welcome screen
 * and finishes itself. Its pause and resume hooks report to the same statistics service.
 */
package com.jalmelio.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalmelio.wallpaper.part.enter.activity.WelcomeActivity;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;

public class ActivityMarket_main extends Activity {

	private void startStatService() {
		// A failed start is only logged, and onCreate still goes on to the welcome screen.
		try {
			StatService.startStatService(this, null,
					"3.4.4");
		} catch (MtaSDkException e) {
			// MTA 初始化失败
			Log.e("DEBUG", "MTA init Failed.");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Statistics
		this.startStatService();

		// 进入欢迎页
		startActivity(new Intent(this, WelcomeActivity.class));
		// Finishing right after startActivity keeps this screen off the back stack, so Back from
		// the welcome screen does not land here.
		finish();
	}
	
	/***
	 * Statistics
	 ***/
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
