package com.ixvovo.ucam.modules.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucomm.puzzle.PuzzleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures gathered for a collage (thumbnail and Uri), at most MAX_ITEMS, followed by the
 * "add" slot. A set made full opens the collage editor unless the caller already opened it.
 */
public class CollageMenuAdapter extends BaseAdapter {
    private static final int MAX_ITEMS = 9;
    private static final int GRID_ITEM_DP = 56;
    private static final int THUMBNAIL_DP = 48;

    public interface ThumbnailListener {
        void thumbnailChanged();
    }

    private final Context mContext;
    private final List<Bitmap> mThumbnails = new ArrayList<Bitmap>();
    private final List<Uri> mUris = new ArrayList<Uri>();
    private ThumbnailListener mListener;
    private boolean mPuzzleStarted;

    public CollageMenuAdapter(Context context) {
        mContext = context;
    }

    public void setThumbnailListener(ThumbnailListener listener) {
        mListener = listener;
    }

    /** The number of pictures, the "add" slot not counted. */
    public int getItemCount() {
        return mUris.size();
    }

    public int getMaxItemCount() {
        return MAX_ITEMS;
    }

    public int getThumbnailWidth() {
        return dip(THUMBNAIL_DP);
    }

    public int getThumbnailHeight() {
        return dip(THUMBNAIL_DP);
    }

    public int getGridItemWidth() {
        return dip(GRID_ITEM_DP);
    }

    /**
     * Adds a picture; a full set drops it. The picture that fills the set opens the collage
     * editor, unless puzzleAlreadyStarted says this set's editor is open already.
     */
    public void setThumbnail(Bitmap thumbnail, Uri uri, String title, boolean puzzleAlreadyStarted) {
        if (getItemCount() >= MAX_ITEMS) {
            return;
        }
        mPuzzleStarted |= puzzleAlreadyStarted;
        // A copy of its own, since the caller goes on showing the bitmap it hands over.
        mThumbnails.add(thumbnail == null ? null : thumbnail.copy(Bitmap.Config.ARGB_8888, false));
        mUris.add(uri);
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.thumbnailChanged();
        }
        if (getItemCount() == MAX_ITEMS && !mPuzzleStarted) {
            gotoPuzzleActivity();
        }
    }

    public void deleteItem(int position) {
        Bitmap thumbnail = mThumbnails.remove(position);
        mUris.remove(position);
        if (thumbnail != null) {
            thumbnail.recycle();
        }
        mPuzzleStarted = false;
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.thumbnailChanged();
        }
    }

    /** Drops every picture and frees the thumbnails. */
    public void recycleBitmaps() {
        for (Bitmap thumbnail : mThumbnails) {
            if (thumbnail != null) {
                thumbnail.recycle();
            }
        }
        mThumbnails.clear();
        mUris.clear();
        mPuzzleStarted = false;
        notifyDataSetChanged();
    }

    public void gotoPuzzleActivity() {
        Intent intent = new Intent(mContext, PuzzleActivity.class);
        intent.putExtra("ucam.puzzle.IMAGES", mUris.toArray(new Uri[mUris.size()]));
        mContext.startActivity(intent);
        mPuzzleStarted = true;
    }

    /** The pictures and then the "add" slot. */
    @Override
    public int getCount() {
        return mUris.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < mUris.size() ? mUris.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.collage_menu_item, parent, false);
        }
        if (position < mUris.size()) {
            view.setImageBitmap(mThumbnails.get(position));
        } else {
            view.setImageResource(R.drawable.small_more);
        }
        return view;
    }

    private int dip(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
