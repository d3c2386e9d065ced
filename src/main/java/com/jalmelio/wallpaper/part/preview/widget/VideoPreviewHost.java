/*
 * Lets a preview screen drive a video view: bind gives it the activity and video, the lifecycle
 * calls follow the activity's, and isPlaying reports the player.
 */
package com.jalmelio.wallpaper.part.preview.widget;

import android.app.Activity;

import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.activity.PreviewCallback;

public interface VideoPreviewHost {
	void bind(Activity activity, VideoBean videoBean);

	boolean isPlaying();

	void onResume();

	void onPause();

	void onDestroy();

	void setPreviewCallback(PreviewCallback preview);
}
