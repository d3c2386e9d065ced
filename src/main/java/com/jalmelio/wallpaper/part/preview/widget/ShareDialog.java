package com.jalmelio.wallpaper.part.preview.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.jalmelio.wallpaper.R;

/**
 * Dialog showing share_dialog_layout. Clicks on share_now go to shareClickListener.
 */
public class ShareDialog extends Dialog {

	private View.OnClickListener shareClickListener;

	protected ShareDialog() {
		super(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog_layout);
		findViewById(R.id.share_now).setOnClickListener(shareClickListener);
	}
}
