package com.ixvovo.ucam.settings;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A group of camera preferences, as read from the preference XML; groups may nest.
 */
public class PreferenceGroup extends CameraPreference {

    private final ArrayList<CameraPreference> mChildren = new ArrayList<CameraPreference>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChild(CameraPreference child) {
        mChildren.add(child);
    }

    public void removePreference(int index) {
        mChildren.remove(index);
    }

    public CameraPreference get(int index) {
        return mChildren.get(index);
    }

    public int size() {
        return mChildren.size();
    }

    @Override
    public void reloadValue() {
        for (CameraPreference pref : mChildren) {
            pref.reloadValue();
        }
    }

    /** The list preference with this key in this group or a nested one, or null. */
    public ListPreference findPreference(String key) {
        for (CameraPreference pref : mChildren) {
            if (pref instanceof ListPreference) {
                if (((ListPreference) pref).getKey().equals(key)) {
                    return (ListPreference) pref;
                }
            } else if (pref instanceof PreferenceGroup) {
                ListPreference found = ((PreferenceGroup) pref).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
