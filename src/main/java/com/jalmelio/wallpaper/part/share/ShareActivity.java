/*
 * Records which share target the user picks, and each successful share, as StatService key-value
 * events, and resets the download count in AppPrefs. shareType is set on selection and read again
 * on success, so the success event carries the type chosen last.
 */
package com.jalmelio.wallpaper.part.share;

import com.jalmelio.share.ui.BaseShareActivity;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.tencent.stat.StatService;

import java.util.Properties;

public class ShareActivity extends BaseShareActivity {
	private String shareType;

	@Override
	public void onShareSuccess() {
		super.onShareSuccess();
		Properties properties = new Properties();
		properties.setProperty("type", shareType);
		StatService.trackCustomKVEvent(this, "share_qq_success", properties);
		AppPrefs.getInstance(this).resetDownloadNum();
	}

	@Override
	public void onShareItemSelected(int item) {
		super.onShareItemSelected(item);
		// item is zero-based in the board's order (ShareBoardAdapter): 0 is qq, up to 4 for more.
		// Any other index keeps the previous shareType.
		switch (item + 1) {
			case 1:
				shareType = "qq";
				break;
			case 2:
				shareType = "weixin";
				break;
			case 3:
				shareType = "qqZone";
				break;
			case 4:
				shareType = "pengyouquan";
				break;
			case 5:
				shareType = "more";
				break;
		}
		Properties properties = new Properties();
		properties.setProperty("type", shareType);
		StatService.trackCustomKVEvent(this, "do_share_type", properties);
		// Example: item 1 maps to weixin and resets the count at once, while a qq pick waits for
		// onShareSuccess to reset it.
		if (!shareType.equals("qq"))
			AppPrefs.getInstance(this).resetDownloadNum();
	}
}
