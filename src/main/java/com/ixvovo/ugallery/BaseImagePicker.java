/*
 * Reads the MediaStore image ids once in onCreate into mImages, which the grid adapter and the
 * click handler both index by position. mPicked holds the picks in the order they were made. It
 * drives the dimming in getView and the answer built when the done button (button1) is pressed.
 * Dimming follows only from mPicked, so every change to it is followed by notifyDataSetChanged.
 */
package com.ixvovo.ugallery;

import java.util.ArrayList;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.LogUtils;

/**
 * Image picker: a grid of the MediaStore images, newest first. A click picks or unpicks an image
 * (when the intent's max count is reached the oldest pick gives way); the done button answers with
 * extra "Extra.Image.Uris". Started without a caller waiting for a result, it opens the picked
 * image in ViewImage instead.
 */
public class BaseImagePicker extends Activity {
    private static final String TAG = "BaseImagePicker";
    private static final int THUMB_SIZE = 160;

    private final ArrayList<Uri> mImages = new ArrayList<Uri>();
    /**
     * Oldest pick first: index 0 is the one dropped when the limit is hit and the one ViewImage
     * opens.
     */
    private final ArrayList<Uri> mPicked = new ArrayList<Uri>();
    private int mMaxCount;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_image_picker);
        // A missing, zero or negative max_count becomes 1, so the click handler always has room
        // for at least one pick: 0 gives 1, and 3 stays 3.
        mMaxCount = Math.max(1, getIntent().getIntExtra(ImageGallery.EXTRA_MAX_COUNT, 1));
        // mImages is filled here and nowhere else, so images added while the picker is open only
        // appear on its next launch.
        loadImages();

        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public Object getItem(int position) {
                return mImages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(BaseImagePicker.this);
                    view.setLayoutParams(new GridView.LayoutParams(THUMB_SIZE, THUMB_SIZE));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Uri uri = mImages.get(position);
                // The tag holds the Uri last decoded into this view, so a recycled view that still
                // shows the same image skips decoding it again, as on the redraw after each click.
                if (!uri.equals(view.getTag())) {
                    view.setImageBitmap(BitmapUtils.createBitmap(BaseImagePicker.this, uri,
                            THUMB_SIZE, THUMB_SIZE));
                    view.setTag(uri);
                }
                // Picked images show at full strength, the others dimmed.
                view.setAlpha(mPicked.contains(uri) ? 1f : 0.5f);
                return view;
            }
        };
        GridView grid = (GridView) findViewById(android.R.id.list);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = mImages.get(position);
                // remove returns true when the Uri was already picked, which unpicks it; otherwise
                // it is added. With a max of 2 and picks [A, B], clicking C drops A and leaves [B,
                // C].
                if (!mPicked.remove(uri)) {
                    if (mPicked.size() >= mMaxCount) {
                        mPicked.remove(0);
                    }
                    mPicked.add(uri);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
    }

    private void loadImages() {
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(base,
                new String[] { MediaStore.Images.Media._ID }, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // query can return null, and then the grid simply stays empty.
        if (cursor == null) {
            LogUtils.error(TAG, "no image list");
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Column 0 is the only one asked for, the _ID, which is appended to the base Uri
                // to make each image's content Uri.
                mImages.add(ContentUris.withAppendedId(base, cursor.getLong(0)));
            }
        } finally {
            cursor.close();
        }
    }

    private void answer() {
        // With nothing picked the result is RESULT_CANCELED, even when no caller waits for a
        // result.
        if (mPicked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else if (getCallingActivity() == null) {
            Intent view = new Intent(this, ViewImage.class);
            view.setData(mPicked.get(0));
            startActivity(view);
        } else {
            Intent data = new Intent();
            // The Uris go out as an array, and the receiver reads them back as Parcelable[].
            data.putExtra(ImageGallery.EXTRA_IMAGE_URIS, mPicked.toArray(new Uri[mPicked.size()]));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
