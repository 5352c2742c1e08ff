/*
 * Holds one launcher entry: its id, owning module id, label, icon value and the Intent to fire.
 * Fields are set only in the constructor and have no setters.
 */
package com.ixvovo.ucam.launcher;

import android.content.Intent;

public class Item {
    /**
     * Placeholder entry with zero id, module id and icon, and a null label and action.
     */
    public static final Item EMPTY = new Item(0, 0, null, 0, null);

    private int mId;
    private int mModuleId;
    private String mLabel;
    private int mIcon;
    private Intent mAction;

    public Item(int id, int moduleId, String label, int icon, Intent action) {
        mId = id;
        mModuleId = moduleId;
        mLabel = label;
        mIcon = icon;
        mAction = action;
    }

    public int getId() {
        return mId;
    }

    public int getModuleId() {
        return mModuleId;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getIcon() {
        return mIcon;
    }

    public Intent getAction() {
        return mAction;
    }
}
