/*
 * Supplies the five icon-and-label cells of the share grid from two parallel arrays built in the
 * constructor, reusing recycled cell views.
 */
package com.jalmelio.share.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.share.R;
import com.jalmelio.share.pojo.SharePOJO;

public class ShareBoardAdapter extends BaseAdapter {
	private Context context;
	private String[] labels;
	private int[] icons;
	private ViewHolder holder;
	private SharePOJO sharePojo;
	public ShareBoardAdapter(Context context, SharePOJO sp) {
		this.context = context;
		this.sharePojo = sp;
		// labels and icons are parallel, since index i in each describes the same cell, and
		// getCount uses the length of icons. Both arrays must keep the same size and the order
		// that BaseShareActivity's click handler expects.
		labels = new String[] {
				this.context.getString(R.string.share_QQ),
				this.context.getString(R.string.share_WeChat),
				this.context.getString(R.string.share_QQZone),
				this.context.getString(R.string.share_WeChatCircle),
				this.context.getString(R.string.share_More)
		};
		icons = new int[] { R.drawable.share_qq,
				R.drawable.share_weixin, R.drawable.share_qzone,
				R.drawable.share_circle, R.drawable.share_more };
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	/**
	 * Returns the position itself, boxed, instead of a data object.
	 */
	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A new view gets a ViewHolder stored as its tag, and a recycled view reuses that holder,
		// so findViewById runs once per view; the holder field only keeps the last one used.
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.share_item, null);
			
			holder = new ViewHolder();
			holder.icon = convertView
					.findViewById(R.id.umeng_socialize_shareboard_image);
			holder.label = convertView
					.findViewById(R.id.umeng_socialize_shareboard_pltform_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.icon.setImageResource(icons[pos]);
		holder.label.setText(labels[pos]);
		return convertView;
	}
	
	class ViewHolder{
		ImageView icon;
		TextView label;
	}
}
