/*
 * updateItems replaces the names and clears the thumbnail cache. getView decodes each thumbnail
 * through DownloadCenter the first time its position is shown and keeps it for that position.
 * setHighlight marks one position as selected, and getIndexOf turns a stored frame name back into
 * a position for it.
 */
package com.ixvovo.ucam.modules.scenery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;

/**
 * The strip of frames of the scenery mode: one thumbnail per frame name, the chosen one
 * highlighted. With DownloadCenter.RESOURCE_DOWNLOAD_ON item 0 is the resource-centre tile.
 */
public class SceneryAdapter extends BaseAdapter {
    private final Context mContext;
    private String[] mNames;
    /**
     * One slot per name, filled lazily in getView and thrown away whenever the names are replaced.
     */
    private Bitmap[] mThumbs;
    /**
     * -1 matches no position, so nothing is highlighted until setHighlight is called.
     */
    private int mHighlight = -1;

    public SceneryAdapter(Context context, String[] names) {
        mContext = context;
        updateItems(names);
    }

    public void updateItems(String[] names) {
        mNames = names;
        // A fresh array stops an old thumbnail from showing at a new position; names must not be
        // null.
        mThumbs = new Bitmap[names.length];
        notifyDataSetChanged();
    }

    /** The index of the frame name; for a name not in the list, the first frame. */
    public int getIndexOf(String name) {
        for (int i = 0; i < mNames.length; i++) {
            if (mNames[i].equals(name)) {
                return i;
            }
        }
        // The fallback skips the resource-centre tile at 0, so the first real frame is chosen: an
        // unknown name gives 1 with downloads on and 0 with them off.
        return DownloadCenter.RESOURCE_DOWNLOAD_ON ? 1 : 0;
    }

    public void setHighlight(int position) {
        mHighlight = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.menu_scenery_item, parent, false);
        }
        if (position == 0 && DownloadCenter.RESOURCE_DOWNLOAD_ON) {
            view.setImageResource(R.drawable.download_icon);
        } else {
            // If decoding yields null, the slot stays null and decoding is tried again on the next
            // bind.
            if (mThumbs[position] == null) {
                mThumbs[position] = DownloadCenter.thumbNameToBitmap(mContext, mNames[position], "frame");
            }
            view.setImageBitmap(mThumbs[position]);
        }
        // This is set on every bind because convertView may be recycled from a highlighted row.
        view.setSelected(position == mHighlight);
        return view;
    }
}
