package com.ixvovo.ucam.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ixvovo.ucam.haiwai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera setting: a key, the entries shown and the values stored, and default value(s).
 * The value lives in ComboPreferences under the key. Without a stored value it is the first
 * default that is among the entry values, else the first entry value.
 */
public class ListPreference extends CameraPreference {

    private final String mKey;
    private final CharSequence[] mDefaultValues;
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private String mValue;
    private boolean mLoaded = false;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreference, 0, 0);
        mKey = a.getString(R.styleable.ListPreference_key);
        // The default is one value, or a reference to an array of them in order of preference.
        TypedValue tv = a.peekValue(R.styleable.ListPreference_defaultValue);
        if (tv == null) {
            mDefaultValues = new CharSequence[0];
        } else if (tv.type == TypedValue.TYPE_REFERENCE) {
            mDefaultValues = a.getTextArray(R.styleable.ListPreference_defaultValue);
        } else {
            mDefaultValues = new CharSequence[] {a.getString(R.styleable.ListPreference_defaultValue)};
        }
        setEntries(a.getTextArray(R.styleable.ListPreference_entries));
        setEntryValues(a.getTextArray(R.styleable.ListPreference_entryValues));
        a.recycle();
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries == null ? new CharSequence[0] : entries;
    }

    public void setEntryValues(CharSequence[] values) {
        mEntryValues = values == null ? new CharSequence[0] : values;
    }

    public int size() {
        return mEntryValues.length;
    }

    /** The value, read from the preferences once and then kept until reloadValue. */
    public String getValue() {
        if (!mLoaded) {
            mValue = getPersistValue();
            mLoaded = true;
        }
        return mValue;
    }

    /** The value as stored now. */
    public String getPersistValue() {
        return getSharedPreferences().getString(mKey, findSupportedDefaultValue());
    }

    public void setValue(String value) {
        mValue = value;
        mLoaded = true;
        getSharedPreferences().edit().putString(mKey, value).apply();
    }

    public void setValueIndex(int index) {
        setValue(mEntryValues[index].toString());
    }

    public int getValueIndex() {
        return findIndexOfValue(getValue());
    }

    public int findIndexOfValue(String value) {
        for (int i = 0; i < mEntryValues.length; i++) {
            if (TextUtils.equals(mEntryValues[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /** The entry shown for the value, or null when the value is not among the entries. */
    public String getEntry() {
        int index = getValueIndex();
        return index < 0 ? null : mEntries[index].toString();
    }

    @Override
    public void reloadValue() {
        mLoaded = false;
    }

    /** Keeps only the entries whose value is in the list; null keeps none. */
    public void filterUnsupported(List<String> supported) {
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> values = new ArrayList<CharSequence>();
        for (int i = 0; i < mEntryValues.length; i++) {
            if (isSupported(supported, i)) {
                entries.add(mEntries[i]);
                values.add(mEntryValues[i]);
            }
        }
        mEntries = entries.toArray(new CharSequence[entries.size()]);
        mEntryValues = values.toArray(new CharSequence[values.size()]);
    }

    protected boolean isSupported(List<String> supported, int index) {
        return supported != null && supported.contains(mEntryValues[index].toString());
    }

    private String findSupportedDefaultValue() {
        for (CharSequence value : mDefaultValues) {
            if (findIndexOfValue(value.toString()) >= 0) {
                return value.toString();
            }
        }
        return mEntryValues.length > 0 ? mEntryValues[0].toString() : null;
    }
}
