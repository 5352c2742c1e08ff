package com.ixvovo.ucam.modules.magiclens.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;

import java.util.ArrayList;

/**
 * One cell per magic lens item: its icon above its label, both looked up by name. The selected
 * cell is highlighted.
 */
public class MagiclensMenuCategoryAdapter extends BaseAdapter {
    private static final String TAG = "MagiclensMenuCategoryAdapter";

    private final Context mContext;
    private ArrayList<MagiclensUIResource.ShaderItem> mItems;
    private int mHighlight = -1;

    public MagiclensMenuCategoryAdapter(Context context, ArrayList<MagiclensUIResource.ShaderItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setHighlight(int position) {
        mHighlight = position;
        notifyDataSetChanged();
    }

    public void updateItems(ArrayList<MagiclensUIResource.ShaderItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /** The item's shader name, which tells the items apart (manga items share one label). */
    public String getItemName(int position) {
        return mItems.get(position).mStringValue;
    }

    /** Position of the item with that shader name; 0 when there is none. */
    public int getIndexByName(String name) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).mStringValue.equals(name)) {
                return i;
            }
        }
        return 0;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) LayoutInflater.from(mContext).inflate(R.layout.menu_magic_cate_item, parent, false);
        }
        MagiclensUIResource.ShaderItem item = mItems.get(position);
        cell.setText(RLoader.getStringId(item.rStringName));
        cell.setCompoundDrawablesWithIntrinsicBounds(0, RLoader.getDrawableId(item.rIconName), 0, 0);
        cell.setSelected(position == mHighlight);
        cell.setBackgroundResource(position == mHighlight ? R.color.color_magiclen_cate_select : 0);
        return cell;
    }
}
