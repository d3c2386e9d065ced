/*
 * Shows suggested keywords in a RecyclerView, with onCreateViewHolder and onBindViewHolder passing
 * the work to createHolder and bindHolder. Tapping a row with a non-empty keyword calls
 * SearchActivity.search with history recording on.
 */
package com.jalmelio.wallpaper.part.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.part.search.activity.SearchActivity;
import com.jalmelio.wallpaper.part.search.bean.TagBean;

import java.util.ArrayList;

public class SuggestAdapter extends RecyclerView.Adapter
{
	/**
	 * Used to inflate rows and as the target of searches started by a tap.
	 */
	private SearchActivity activity;

	public SuggestAdapter(SearchActivity activity){
		this.activity = activity;
	}

	public SuggestViewHolder createHolder(ViewGroup parent, int viewType){
		View view = LayoutInflater.from(activity).inflate(
				R.layout.li_search_suggest_list_item, parent, false);
		return new SuggestViewHolder(view);
	}

	public void bindHolder(SuggestViewHolder holder, int position){
		// position is within tags, since getItemCount caps the rows at tags.size().
		final TagBean tag = tags.get(position);
		holder.label.setText(tag.keyword);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if(!tag.keyword.equals("")){
					activity.search(tag.keyword, true);
				}
			}
		});
	}

	private ArrayList<TagBean> tags;

    private int offset = 0;
	/**
	 * Keeps the given list by reference and redraws the rows; a null list shows nothing because
	 * getItemCount then returns 0.
	 */
	public void setTags(ArrayList<TagBean> tags){
		this.tags = tags;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount(){
		return null == tags ? 0 : tags.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
		bindHolder((SuggestViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
		return createHolder(viewGroup, viewType);
	}

	public class SuggestViewHolder extends RecyclerView.ViewHolder
	{
		public TextView label;

		/**
		 * Looks up the label view once per holder so that binding does not repeat the lookup.
		 */
		SuggestViewHolder(View view){
			super(view);
			label = view.findViewById(R.id.suggestListItemText);
		}
	}
}
