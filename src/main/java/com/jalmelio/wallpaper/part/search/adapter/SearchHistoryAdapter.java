/*
 * Keeps up to ten recent search keywords for a list view, stored as a Gson JSON array under the
 * "history" preference. Each change updates the in-memory list, refreshes the view, hands the
 * listener that same list object and writes the list back. loadHistory must run before any change,
 * because until then the list is empty and the next write replaces what was stored.
 */
package com.jalmelio.wallpaper.part.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.util.PrefsUtil;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter
{
	private Context context;
    private ArrayList<String> history;
    private OnHistoryChangeListener listener;

	public SearchHistoryAdapter(Context context){
		this.context = context;
		history = new ArrayList<String>();
	}
    /**
     * An empty preference leaves the current list untouched; JSON that parses to null falls back
     * to an empty list.
     */
    public void loadHistory(){
        String history = PrefsUtil.getPref(context, "history", "");
        if(!TextUtils.isEmpty(history)){
           this.history =  new Gson().fromJson(history, new TypeToken<ArrayList<String>>(){}.getType());
        }
        if(this.history == null){
            this.history = new ArrayList<String>();
        }
        notifyDataSetChanged();
        if(listener != null){
            listener.onHistoryChanged(this.history);
        }
    }
    public void setListener(OnHistoryChangeListener listener){
        this.listener = listener;
    }
    // Moves the keyword to the front and keeps at most 10 entries.
    public void addKeyword(String text){
        // For example, [a, b, c] plus b gives [b, a, c]. A new word added to ten entries makes
        // eleven, and index 10, the oldest, is dropped.
        history.remove(text);
        history.add(0, text);
        if(history.size() > 10){
            history.remove(10);
        }
        notifyDataSetChanged();
        if(listener != null){
            listener.onHistoryChanged(history);
        }
        PrefsUtil.putPref(context, "history", new Gson().toJson(history));
    }
    public void clearHistory(){
        this.history.clear();
        notifyDataSetChanged();
        if(listener != null){
            listener.onHistoryChanged(history);
        }
        // The key is removed rather than written as an empty array, so a later loadHistory keeps
        // the current empty list.
        PrefsUtil.removePref(context, "history");
    }
    public void removeKeyword(final String keyword){
        // Only the first equal entry is removed; an absent keyword changes nothing but still
        // notifies and writes.
        history.remove(keyword);
        notifyDataSetChanged();
        if(listener != null){
                listener.onHistoryChanged(history);
        }
        PrefsUtil.putPref(context, "history", new Gson().toJson(history));
    }
	@Override
	public int getCount(){
		return history.size();
	}

	@Override
	public Object getItem(int position){
		return history.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent){
		// A new row is inflated on every call, ignoring the recycled view; its delete icon removes
		// that row's keyword.
		View mView = LayoutInflater.from(context).inflate(R.layout.li_search_horstory_item,
				null);
		TextView mTextView = mView.findViewById(R.id.flowTagItem);
        ImageView del = mView.findViewById(R.id.clearitem);
        final String keyword = history.get(pos);
		mTextView.setText(keyword);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKeyword(keyword);
            }
        });
		return mView;
	}

    public interface OnHistoryChangeListener{
        public void onHistoryChanged(ArrayList<String> history);
    }
}
