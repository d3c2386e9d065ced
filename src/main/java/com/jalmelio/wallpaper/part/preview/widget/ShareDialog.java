/*
 * Shows the share layout as a dialog and attaches the caller's listener to its share-now button
 * when the dialog is created.
 */
package com.jalmelio.wallpaper.part.preview.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalmelio.wallpaper.R;

public class ShareDialog extends Dialog {

	private View.OnClickListener shareClickListener;

	public ShareDialog(Context context, View.OnClickListener shareClickListener) {
		super(context);
		this.shareClickListener = shareClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog_layout);
		findViewById(R.id.share_now).setOnClickListener(shareClickListener);
	}
}
