/*
 * Backs a list of tag names, with one inflated item view per tag showing getTagname(). addTags
 * appends to the current list, and replaceTags swaps in a new one.
 */
package com.jalmelio.wallpaper.part.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.part.search.bean.TagBean;

import java.util.ArrayList;

public class TagAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

    private int offset = 0;
	public TagAdapter(Context context){
		inflater = LayoutInflater.from (context);
	}

	private ArrayList<TagBean> tags = new ArrayList<TagBean>();

	public void addTags(ArrayList<TagBean> list){
		tags.addAll(list);
		notifyDataSetChanged();
	}

	public void replaceTags(ArrayList<TagBean> list){
		// The caller's list becomes the adapter's own, so a later addTags appends into that same
		// list.
		tags = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount(){
		return tags.size();
	}
	@Override
	public Object getItem(int position){
		return tags.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent){
		// Inflates a fresh item on every call, ignoring the recycled view.
		View mView = inflater.inflate(R.layout.li_search_flowtag_item, null);
		TextView mTextView = mView.findViewById(R.id.flowTagItem);
		mTextView.setText(tags.get(pos).getTagname());
		return mView;
	}
}
