/*
 * Adapter for a row of banner indicator dots: it reports the fixed count given at construction and
 * draws each dot with the selected image when its position matches the index passed to
 * setSelectedItem, and with the plain image otherwise.
 */
package com.ixvovo.ucam.modules.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvovo.ucam.haiwai.R;

public class BannerDotAdapter extends BaseAdapter {
	
	/**
	 * Starts at -1, which matches no position, so all dots are plain until setSelectedItem is
	 * called.
	 */
	private int mSelectedIndex = -1; // 需要设置选中的View的Index
	private Context scContext = null; // Context
	private int mCountSize = -1;
	
	public BannerDotAdapter(Context context, int countSize){
		this.scContext = context;
		this.mCountSize = countSize;
	}

	@Override
	public int getCount() {
		return mCountSize;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) scContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.hot_app_banner_dot_item,
					parent, false);
		}

		ImageView mDotImageView = (ImageView) convertView
				.findViewById(R.id.dot_image);

		// Both branches set the background, so a recycled dot never keeps a stale selected image.
		if (mSelectedIndex == position) {
			mDotImageView
				.setBackgroundResource(R.drawable.hot_app_banner_dot_selected);
		} else {
			mDotImageView.setBackgroundResource(R.drawable.hot_app_banner_dot);
		}
		return convertView;
	}
	
	// 设置选中效果
	public void setSelectedItem(int position) {
		this.mSelectedIndex = position;
		notifyDataSetChanged();
	}
}
