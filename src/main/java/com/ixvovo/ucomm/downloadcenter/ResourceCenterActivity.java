/*
 * Builds its whole layout in code: a title, the local-tab label and a three-column grid with one
 * square cell per shipped asset of the category. The names come from DownloadCenter.listAssets,
 * which adds no resource-centre tile, so every cell is a real asset. Each cell's picture is
 * decoded through DownloadCenter.thumbNameToBitmap.
 */
package com.ixvovo.ucomm.downloadcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;

import java.util.List;

/**
 * The resource centre: shows the resources of one category (extra "category") that this
 * machine holds. Nothing is fetched: the app names no resource server.
 */
public class ResourceCenterActivity extends Activity {
    static final String EXTRA_CATEGORY = "category";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra makes category null, and string concatenation then builds the asset path
        // from the text "null".
        final String category = getIntent().getStringExtra(EXTRA_CATEGORY);
        final List<String> names = DownloadCenter.listAssets(this, category);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.download_text_download_center);
        title.setTextSize(20);
        root.addView(title);
        TextView local = new TextView(this);
        local.setText(R.string.download_text_tab_local_name);
        root.addView(local);

        // Square cells, a third of the screen width each, to match the three columns; on a
        // 1080-pixel-wide screen each cell is 360 by 360.
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public Object getItem(int position) {
                return names.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every call creates a fresh view and decodes the picture again. A null bitmap,
                // for an unreadable asset, leaves the cell blank.
                ImageView view = new ImageView(ResourceCenterActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageBitmap(DownloadCenter.thumbNameToBitmap(ResourceCenterActivity.this,
                        names.get(position), category));
                return view;
            }
        });
        root.addView(grid);
        setContentView(root);
    }
}
