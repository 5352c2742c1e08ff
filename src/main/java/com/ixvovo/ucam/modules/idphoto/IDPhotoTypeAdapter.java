/*
 * Backs the ID photo type picker. setValues swaps in the list of types, and setSelectedPos marks
 * one position; each then asks the view to redraw. Every cell is a single TextView of three lines:
 * the name, then the size and the background, both formatted through string resources. The chosen
 * cell is shown through the view's selected state.
 */
package com.ixvovo.ucam.modules.idphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ID photo type picker: one cell per type with its name, print size and background, the
 * chosen one marked.
 */
public class IDPhotoTypeAdapter extends BaseAdapter {
    private final Context mContext;
    private List<IDPhotoType> mTypes = new ArrayList<IDPhotoType>();
    /**
     * -1 matches no position, so no cell is marked until a choice is made.
     */
    private int mSelectedPos = -1;

    public IDPhotoTypeAdapter(Context context) {
        mContext = context;
    }

    public void setValues(List<IDPhotoType> types) {
        // The given list is kept as is and must not be null, since getCount calls size on it.
        mTypes = types;
        notifyDataSetChanged();
    }

    public void setSelectedPos(int position) {
        mSelectedPos = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the type's own id, not its position.
        return mTypes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.idphoto_type_item_layout, parent, false);
        }
        IDPhotoType type = mTypes.get(position);
        view.setText(type.getName() + "\n"
                + mContext.getString(R.string.idphoto_type_size, type.getSize()) + "\n"
                + mContext.getString(R.string.idphoto_type_background_color, type.getBackground()));
        // Set on every bind, so a recycled cell that was marked for another position gets cleared.
        view.setSelected(position == mSelectedPos);
        return view;
    }
}
