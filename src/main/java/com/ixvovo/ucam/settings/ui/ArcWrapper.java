package com.ixvovo.ucam.settings.ui;

import android.graphics.RectF;

import com.ixvovo.ucam.settings.IconListPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * One ring of the XArcSeekBar dial: the choices of one icon list preference spread over the
 * quarter circle, the slot now chosen and the angles the dial lays them out with. The dial sets
 * the public fields and the margins; the items come from the preference, whose own icon is the
 * thumb shown on the chosen slot after a release. Without a preference the ring has no items.
 */
public class ArcWrapper {

    private final String mKey;
    private final int mItemWidth;
    private IconListPreference mPreference;

    /** Outer and inner radius of the ring, set by the dial. */
    public float mArcBackgroundLeftDistance;
    public float mArcBackgroundRightDistance;
    /** Bounds of the ring's track. */
    public RectF mRecFArcBgLine;
    /** Angle kept free at each end of the 0..90 degree sweep. */
    public float mPerItemDegress;
    public int mCurrentPosition;
    public boolean mBooleanNeedShowThumb = true;

    private float mDegressLine;
    private float mMarkDegress;

    /** key: the preference shown; itemWidth: size of an item in pixels. */
    public ArcWrapper(String key, int itemWidth) {
        mKey = key;
        mItemWidth = itemWidth;
    }

    public String getKey() {
        return mKey;
    }

    /** Shows this preference (null: none), with the mark on its value. */
    public void setPreference(IconListPreference preference) {
        mPreference = preference;
        mCurrentPosition = preference == null ? 0 : Math.max(0, preference.getValueIndex());
        placeMark();
    }

    public int getLength() {
        return mPreference == null ? 0 : mPreference.size();
    }

    public CharSequence getLabel(int index) {
        return mPreference.getEntries()[index];
    }

    /** The item's drawable, or -1 to draw its label. */
    public int getIcon(int index) {
        return mPreference.getIconAt(index);
    }

    public int getTitleThumb() {
        return mPreference.getSingleIcon();
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    /** Angle between two neighbouring items. */
    public float getPerDegress() {
        return (90 - 2 * mPerItemDegress) / Math.max(1, getLength() - 1);
    }

    public void setmPerItemDegress(float degress) {
        mPerItemDegress = degress;
        placeMark();
    }

    public void setmDegressLine(float degress) {
        mDegressLine = degress;
    }

    /** Half the gap the track leaves around the mark: the end margin less the fine-tune angle. */
    public float getFalsemPerItemDegress() {
        return mPerItemDegress - mDegressLine;
    }

    public float getmMarkDegress() {
        return mMarkDegress;
    }

    public void setmMarkDegress(float degress) {
        mMarkDegress = degress;
    }

    /** Stores the choice at index; a ring without a preference (another mode's) stores none. */
    public void setValueIndex(int index) {
        if (mPreference != null) {
            mPreference.setValueIndex(index);
        }
    }

    /** key to the value stored; empty without a preference. */
    public Map<String, String> getSettingsValue() {
        Map<String, String> map = new HashMap<String, String>();
        if (mPreference != null) {
            map.put(mKey, mPreference.getValue());
        }
        return map;
    }

    private void placeMark() {
        mMarkDegress = mPerItemDegress + getPerDegress() * mCurrentPosition;
    }
}
