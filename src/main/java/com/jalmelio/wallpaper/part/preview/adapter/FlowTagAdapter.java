/*
 * Supplies tag strings to a flow layout as one inflated TextView each, after setTags caps how many
 * are kept.
 */
package com.jalmelio.wallpaper.part.preview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class FlowTagAdapter extends BaseAdapter{
    private List<String> tags=new ArrayList<String>();
    private LayoutInflater inflater;
    private int index=0;

    public FlowTagAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Six or fewer tags are kept as they are. Longer lists keep the first five when all tags
     * together exceed 20 characters, else six; e.g. seven 4-character tags total 28, so five
     * remain. subList is a view of the caller's list, not a copy.
     */
    public void setTags(ArrayList<String> initList){
        if(initList.size()>6){
            int len=0;
            for (String tag:initList) {
                len+=tag.length();
            }
            if(len>20){
                tags=initList.subList(0,5);
            }else {
                tags=initList.subList(0,6);
            }

        }else {
            tags=initList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh view is inflated on every call and the recycled one is not reused.
        view = inflater.inflate(R.layout.li_detail_flowtag_item, null);
        TextView textView= view.findViewById(R.id.flowTagItem);
        textView.setText(tags.get(position));
        return view;
    }
}
