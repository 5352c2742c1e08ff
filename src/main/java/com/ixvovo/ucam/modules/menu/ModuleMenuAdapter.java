/*
 * Adapter for the module menu list. updateModule replaces the backing list of Item entries and
 * setHighlight marks one position, each followed by notifyDataSetChanged so the list redraws.
 * getView builds or reuses a row with an icon, a new badge and a label, and sizes it to the fixed
 * height from the constructor. It marks the icon and label selected for the highlighted position
 * and adds divider backgrounds at positions fixed per build variant.
 */
package com.ixvovo.ucam.modules.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.launcher.Item;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;

import java.util.ArrayList;

public class ModuleMenuAdapter extends BaseAdapter {
    private static final String TAG = "ModuleMenuAdapter";

    private Context mContext;
    private ArrayList<Item> mModuleList = new ArrayList<Item>();
    /**
     * Position drawn as selected; it starts at 0, so the first row is highlighted until
     * setHighlight is called.
     */
    protected int mSelected = 0;
    /**
     * Row height in pixels, applied to each newly inflated row; recycled rows keep it.
     */
    private int mItemHeight;
    private ColorStateList mTextColors = null;
    private LayoutInflater mInflater;

	public ModuleMenuAdapter(Context context, int aItemHeight) {
	    mContext = context;
	    mItemHeight = aItemHeight;
	    mTextColors = mContext.getResources().getColorStateList(R.color.module_menu_text);
	    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public int getCount() {
	    // An empty list gives 0, so the list asks for no rows.
	    return (mModuleList != null && mModuleList.size() > 0) ? mModuleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
	    return (mModuleList != null && mModuleList.size() > 0) ? mModuleList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.module_menu_list_item, parent, false);
            // AbsListView.LayoutParams are set directly so each row gets the fixed height whatever
            // the layout file says.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
            holder.iconView = (ImageView) convertView.findViewById(R.id.module_icon);
            holder.iconNew = (ImageView) convertView.findViewById(R.id.module_new);
            holder.nameView = (TextView) convertView.findViewById(R.id.module_name);
            convertView.setTag(holder);
	    } else {
            holder = (ViewHolder) convertView.getTag();
	    }

	    // Only when UiUtils.screenDensity() is exactly 1.0 is the icon shifted down by one pixel.
	    if (UiUtils.screenDensity() == 1.0d) {
            holder.iconView.setPadding(0, 1, 0, 0);
	    }

	    if (mModuleList != null && mModuleList.size() > 0) {
            Item item = mModuleList.get(position);
            // Items with module id 32 get the new badge with the jump animation. Other rows clear
            // the animation before hiding the badge, because a recycled view may still be running
            // it.
            if (item.getModuleId() == 32) {
                holder.iconNew.setImageResource(R.drawable.icn_new);
                holder.iconNew.setVisibility(View.VISIBLE);
                Animation jumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.jump);
                holder.iconNew.startAnimation(jumpAnimation);
            } else {
                holder.iconNew.clearAnimation();
                holder.iconNew.setVisibility(View.GONE);
            }
	        convertView.setVisibility(View.VISIBLE);
	        holder.nameView.setText(item.getLabel());
	        // The state-list colour follows setSelected below, so the highlighted label takes its
	        // selected colour.
	        holder.nameView.setTextColor(mTextColors);
	        holder.iconView.setImageResource(item.getIcon());
            holder.iconView.setSelected(position == mSelected);
            holder.nameView.setSelected(position == mSelected);
            // Fixed positions get divider backgrounds per variant: on KDDI, 9 and 16 get the
            // bottom line and 10 and 17 the top line. A recycled row drops its old divider first.
            convertView.setBackgroundResource(0);
            if (Build.isKDDI()) {
                if (position == 9 || position == 16) {
                    convertView.setBackgroundResource(R.drawable.module_menu_line_bottom);
                } else if (position == 10 || position == 17) {
                    convertView.setBackgroundResource(R.drawable.module_menu_line__top);
                }
            } else if (Build.isDocomo()) {
                // On Docomo the dividers sit at 7 and 12 (bottom line) and at 8 and 13 (top line);
                // other variants get none.
                if (position == 7 || position == 12) {
                    convertView.setBackgroundResource(R.drawable.module_menu_line_bottom);
                } else if (position == 8 || position == 13) {
                    convertView.setBackgroundResource(R.drawable.module_menu_line__top);
                }
            }
	    } else {
	        convertView = null;
	    }

	    return convertView;
	}

    public void updateModule(ArrayList<Item> list) {
        // Entries are copied into the adapter's own list, so later changes to the passed list are
        // not seen until the next call. A null list makes addAll throw.
        mModuleList.clear();
        mModuleList.addAll(list);
        notifyDataSetChanged();
    }

    public void setHighlight(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    /**
     * Cached child views stored as the row's tag, so a reused row skips findViewById.
     */
    class ViewHolder {
        ImageView iconView;
        ImageView iconNew;
        TextView nameView;
    }
}
