/*
 * Hosts two tabbed pages of local content, videos first and wallpapers second, in a ViewPager fed
 * by the inner LocalPagerAdapter. The adapter's constructor fills the activity's videoFragment and
 * wallpaperFragment fields. onActivityResult then uses those fields to route results to the right
 * page. Each page switch is reported to StatService as a local_tab_click event carrying the page
 * position.
 */
package com.jalmelio.wallpaper.part.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseActivity;
import com.jalmelio.wallpaper.part.home.fragment.LocalVideoFragment;
import com.jalmelio.wallpaper.part.home.fragment.LocalWallpaperFragment;
import com.tencent.stat.StatService;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;

import java.util.Properties;

public class LocalActivity extends BaseActivity {
	private LocalPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private RadioButton[] radioButtons = new RadioButton[2];
	LocalVideoFragment videoFragment;
	LocalWallpaperFragment wallpaperFragment;
	private LazyLoadFragment[] pageLoaders = new LazyLoadFragment[2];
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK and request code 5000 are routed to a page. The isvideo
		// extra picks the page and defaults to true, so a result without it goes to the video
		// page. Every other result takes the normal activity path.
		if (resultCode == RESULT_OK && requestCode == 5000) {
			if (data.getBooleanExtra("isvideo", true)) {
				if (videoFragment != null)
					videoFragment.onActivityResult(requestCode, resultCode, data);
			} else {
				if (wallpaperFragment != null)
					wallpaperFragment.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The adapter's constructor sets both fragments, so videoFragment and wallpaperFragment
		// are set from this point on.
		pagerAdapter = new LocalPagerAdapter(getSupportFragmentManager(),this);
		viewPager = findViewById(R.id.vp_fragment_tab);
		viewPager.setAdapter(pagerAdapter);

		tabLayout = findViewById(R.id.sliding_tabs);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Properties prop = new Properties();
				prop.setProperty("position", String.valueOf(position));
				StatService.trackCustomKVEvent(getApplicationContext(), "local_tab_click", prop);
			}
		});
	}

	/**
	 * Serves exactly two pages, and positions and titles line up by index: 0 is videos and 1 is
	 * wallpapers.
	 */
	public class LocalPagerAdapter extends FragmentPagerAdapter {
		final int count = 2;
		private String[] titles = new String[]{"我的视频", "我的壁纸"};
		private Context context;

		public LocalPagerAdapter(FragmentManager fm,Context context) {
			super(fm);
			this.context = context;
			// A recreated activity takes back the pages its manager restored, under the tags that
			// FragmentPagerAdapter gave them, as the pager will show those and not new ones.
			Fragment video = fm.findFragmentByTag("android:switcher:" + R.id.vp_fragment_tab + ":0");
			Fragment wallpaper = fm.findFragmentByTag("android:switcher:" + R.id.vp_fragment_tab + ":1");
			videoFragment = video != null ? (LocalVideoFragment) video : new LocalVideoFragment();
			wallpaperFragment = wallpaper != null ? (LocalWallpaperFragment) wallpaper : new LocalWallpaperFragment();
		}

		public LazyLoadFragment getFragment(int position) {
			// Any position other than 0 returns the wallpaper page, so with getCount at 2 only
			// positions 0 and 1 reach here.
			return position == 0 ? videoFragment : wallpaperFragment;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment is already stored under the
			// page's tag. On a fresh start it therefore receives the instances created in the
			// constructor.
			return getFragment(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are indexed directly, so a position outside 0..1 would throw
			// ArrayIndexOutOfBoundsException.
			return titles[position];
		}
	}

}
