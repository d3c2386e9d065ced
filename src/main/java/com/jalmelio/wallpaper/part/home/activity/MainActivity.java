/*
 * Main screen with a tabbed ViewPager of home fragments plus search, local-content and settings
 * buttons. onCreate sets up the views and hands this activity to HomeTabPresenter as its
 * IMainView. setFragments takes the fragment list, builds the adapter, binds the tabs and may show
 * a channel toast. A back press either opens an exit dialog or asks for a second press within 1500
 * ms; either way the exit calls finishAll here and on BaseSwipeActivity. The first launch time is
 * stored once in AppPrefs as a millisecond string, and pending OTHER and PHOTO downloads are
 * removed when the screen is destroyed.
 */
package com.jalmelio.wallpaper.part.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.share.ShareChecker;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseActivity;
import com.jalmelio.wallpaper.common.base.BaseSwipeActivity;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.part.enter.bean.ChannelBean;
import com.jalmelio.wallpaper.part.home.adapter.MainViewPagerAdapter;
import com.jalmelio.wallpaper.part.home.presenter.HomeTabPresenter;
import com.jalmelio.wallpaper.part.home.view.MXDialog;
import com.jalmelio.wallpaper.part.search.activity.SearchActivity;
import com.jalmelio.wallpaper.setting.activity.SettingActivity;
import com.tencent.stat.StatService;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, IMainView {
	private HomeTabPresenter homePresenter;
	
	private MainViewPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	/**
	 * True for the 1500 ms after a first back press; a second press while it is set exits.
	 */
	private boolean backPressedOnce = false;
	private LinearLayout titleLayout;
	private MXDialog exitDialog;

	private MXDialog createExitDialog(Context context) {
		return new MXDialog(context).adDialog();
	}

	/**
	 * Returns null when the key is absent or empty. Long.parseLong throws NumberFormatException if
	 * the stored text is not a number.
	 */
	private Long getInstallTime() {
		String installTime = AppPrefs.getInstance(this).getString("app_install_time");
		if (installTime != null && !TextUtils.isEmpty(installTime)) {
			return Long.parseLong(installTime);
		}
		return null;
	}

	/**
	 * Writes the current time only when no install time exists yet. The value therefore stays at
	 * the first launch and is never moved by later launches.
	 */
	private void saveInstallTime() {
		Long longTime = getInstallTime();
		if (longTime == null) {
			Calendar cl = Calendar.getInstance();
			AppPrefs.getInstance(this).putString("app_install_time", String.valueOf(cl.getTimeInMillis()));
		}
	}

	private void initViews() {
		viewPager = findViewById(R.id.main_view_pager);
		// Keeps up to three pages on each side of the current one alive, so switching tabs does
		// not rebuild them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(this);

		tabLayout = findViewById(R.id.main_tab_layout);
		titleLayout = findViewById(R.id.main_title_layout_id);

		findViewById(R.id.main_search_view).setOnClickListener(this);
		findViewById(R.id.main_local_view).setOnClickListener(this);
		findViewById(R.id.main_setting_view).setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int pos) {
	}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
	}

	public void showExitDialog(Context context) {
		exitDialog = createExitDialog(MainActivity.this);
		if (exitDialog != null) {
			exitDialog.titleTV.setText("退出应用");
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.setCancelable(true);
			exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				// Back dismisses the dialog on its down event. The search key is consumed by
				// returning true, while every other key, Back included, returns false so normal
				// handling still runs.
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {

							exitDialog.dismiss();
						}
					}
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}
			});
			exitDialog.okText.setText("确定");
			exitDialog.okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					// The dialog is dismissed first, then activities tracked by both base classes
					// are closed.
					finishAll();
					BaseSwipeActivity.finishAll();
				}
			});
			exitDialog.cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});
			
			// The show is delayed 200 ms through a Handler created on the calling thread. That is
			// the main thread when this is reached from onBackPressed.
			new Handler().postDelayed(new Runnable(){ 
				public void run() {
					exitDialog.show();
				}
			}, 200);
		}
	}

	@Override
	public void setFragments(ArrayList<Fragment> fragments) {
		pagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(pagerAdapter);
		Long installTime = getInstallTime();
		// The current item is set only when an install time is stored; otherwise the adapter's
		// default page stays selected.
		if (installTime != null) {
			Calendar now = Calendar.getInstance();
			Calendar itime = Calendar.getInstance();
			itime.setTimeInMillis(installTime);
			Calendar dayAgo = (Calendar) now.clone();
			// dayAgo is now minus 24 hours, so itime.before(dayAgo) is true when the install is more
			// than a day old.
			dayAgo.add(Calendar.HOUR, -24);
			if (itime.before(dayAgo)) {
				viewPager.setCurrentItem(0);
			} else {
				viewPager.setCurrentItem(0);
			}
		}

		// Tabs are bound after the adapter is set, so setupWithViewPager builds them from this
		// adapter's pages.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		ChannelBean bean = AppPrefs.getInstance(this).getChannel();
		// The toast shows only when the channel, its newest entry and that entry's toast text are
		// all non-null. It appears at the top, 180 px down.
		if (bean != null && bean.newest != null && bean.newest.toast != null) {
			Toast toast = Toast.makeText(this, bean.newest.toast, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 180);
			toast.show();
		}
	}

	@Override
	public void onPageSelected(int pos) {
		Properties prop = new Properties();
		prop.setProperty("position", String.valueOf(pos));
		StatService.trackCustomKVEvent(this, "manbanner_click",
				prop);
	}

	@Override
	public void onBackPressed() {
		// When ShareChecker asks for confirmation, the exit dialog replaces the double-press rule
		// entirely.
		if (ShareChecker.shouldConfirmExit(this)) {
			showExitDialog(this);
		} else {
			if (!backPressedOnce) {
				// 通知，再次点击，退出程序
				backPressedOnce = true;
				toast(getString(R.string.click_again_exit));
				// Observable.timer emits on RxJava's computation scheduler by default, so the flag
				// is cleared off the main thread 1500 ms after the first press. For example,
				// presses at 0 ms and 1200 ms exit, while presses at 0 ms and 1600 ms just show
				// the hint twice.
				Observable.timer(1500, TimeUnit.MILLISECONDS)
						.subscribe(new Consumer<Long>() {
							@Override
							public void accept(Long value) {
								backPressedOnce = false;
							}
						});
			} else {
				finishAll();
				BaseSwipeActivity.finishAll();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each button logs its own StatService event before its screen starts. An unmatched id
		// leaves intent null, so nothing is started.
		switch (v.getId()) {
			case R.id.main_search_view: {
				StatService.trackCustomKVEvent(this, "mainsearch_icon_click", null);
				intent = new Intent(this, SearchActivity.class);
				intent.putExtra("from", "commen");
			}
				break;
			case R.id.main_local_view:
				StatService.trackCustomKVEvent(this, "mainlocal_icon_click", null);
				intent = new Intent(this, LocalActivity.class);
				break;
			case R.id.main_setting_view:
				StatService.trackCustomKVEvent(this, "mainsetting_icon_click", null);
				intent = new Intent(this, SettingActivity.class);
				break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Glide's MemoryCategory.LOW shrinks its memory caches below their default size.
		Glide.get(this).setMemoryCategory(MemoryCategory.LOW);
		// Any open swipe activities are closed when this screen is created and again in onResume,
		// so coming back here clears them.
		BaseSwipeActivity.finishAll();
		saveInstallTime();
		initViews();
		// The presenter receives this activity as its IMainView, and setup(this) passes it again
		// as a context.
		homePresenter = new HomeTabPresenter(this);
		homePresenter.setup(this);

		Fresco.initialize(this.getApplicationContext());

		Log.i("double", "=======checkIsOfficialApp=============");
		Properties prop = new Properties();
		prop.setProperty("from", "WelcomeActivity");
		prop.setProperty("to", "MainActivity");
		StatService.trackCustomKVEvent(this, "HomePage", prop);
	}

	@Override
	protected void onDestroy() {
		Log.e("dadi","onDestroy()=================mainactivity=================");
		// Both removals share one try, so a failure in the first skips the second. The exception
		// is printed and destruction continues.
		try{
			DownloadClient.getInstance().removeTasksByType(DownType.OTHER);
			DownloadClient.getInstance().removeTasksByType(DownType.PHOTO);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The feedback menu item opens the search screen with the same from extra as the search
		// button.
		if (item.getItemId() == R.id.action_feedback) {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("from", "commen");
			startActivity(intent);
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume() {
		super.onResume();
		BaseSwipeActivity.finishAll();
	}

}
