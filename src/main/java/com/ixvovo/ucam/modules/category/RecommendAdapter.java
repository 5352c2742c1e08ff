/*
 * Feeds the gallery form of the mode menu from a list of Item objects: each row is inflated from
 * recommend_item and filled with its mode's icon and label. The adapter reads the caller's list
 * directly on every call instead of holding a copy, so count, items and ids always reflect that
 * list as it is now.
 */
package com.ixvovo.ucam.modules.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.launcher.Item;

import java.util.ArrayList;

/**
 * The items of the gallery form of the mode menu: each mode's icon and name.
 */
public class RecommendAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<Item> mItems;

    public RecommendAdapter(Context context, ArrayList<Item> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the Item's own id, not its position in the list.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is, and only a missing one is inflated, with attachToRoot
        // false because the gallery adds it itself. The icon and name are set again below on every
        // call, so nothing from the row's previous item stays.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.recommend_item, parent, false);
        }
        Item item = mItems.get(position);
        ((ImageView) view.findViewById(R.id.module_icon)).setImageResource(item.getIcon());
        ((TextView) view.findViewById(R.id.module_name)).setText(item.getLabel());
        return view;
    }
}
