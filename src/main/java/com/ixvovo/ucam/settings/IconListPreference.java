package com.ixvovo.ucam.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ixvovo.ucam.haiwai.R;

import java.util.Arrays;
import java.util.List;

/**
 * A list preference with a drawable for each entry ("icons", kept in step with the entries) and
 * one for the preference itself ("singleIcon").
 */
public class IconListPreference extends ListPreference {

    private final int mSingleIconId;
    private int[] mIconIds;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconListPreference, 0, 0);
        mSingleIconId = a.getResourceId(R.styleable.IconListPreference_singleIcon, 0);
        mIconIds = getIds(context.getResources(), a.getResourceId(R.styleable.IconListPreference_icons, 0));
        a.recycle();
    }

    /** The drawable of the current value, or -1 when it has none. */
    public int getIcon() {
        return getIconAt(getValueIndex());
    }

    /** The drawable of entry index, or -1 when it has none. */
    public int getIconAt(int index) {
        if (mIconIds == null || index < 0 || mIconIds[index] == 0) {
            return -1;
        }
        return mIconIds[index];
    }

    public int getSingleIcon() {
        return mSingleIconId;
    }

    @Override
    public void filterUnsupported(List<String> supported) {
        if (mIconIds != null) {
            int[] kept = new int[mIconIds.length];
            int n = 0;
            for (int i = 0; i < mIconIds.length; i++) {
                if (isSupported(supported, i)) {
                    kept[n++] = mIconIds[i];
                }
            }
            mIconIds = Arrays.copyOf(kept, n);
        }
        super.filterUnsupported(supported);
    }

    @Override
    public void setEntryValues(CharSequence[] values) {
        super.setEntryValues(values);
        // Icons belong to the entries read from the XML; values set later come without them.
        mIconIds = null;
    }

    private static int[] getIds(Resources res, int arrayId) {
        if (arrayId == 0) {
            return null;
        }
        TypedArray array = res.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }
}
