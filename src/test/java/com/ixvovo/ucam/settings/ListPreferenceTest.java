/*
 * Inflates camera_preferences through PreferenceInflater and checks ListPreference's value
 * handling: the default when nothing is stored, index lookup, setting by index, persistence into
 * ComboPreferences, and the default chosen once unsupported values are filtered out. setLocalId
 * runs first in each test so that camera 0's store is the one read and written.
 */
package com.ixvovo.ucam.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixvovo.ucam.haiwai.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListPreferenceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Each call inflates a new preference that reads the stored value, so calling it again after a
     * set shows what was persisted.
     */
    private ListPreference delayCapture() {
        return new PreferenceInflater(mContext).inflate(R.xml.camera_preferences)
                .findPreference("sf_pref_camera_delaycapture_key");
    }

    @Test
    public void fallsBackToDefaultThenFindsSetsAndPersistsAValue() {
        ComboPreferences.get(mContext).setLocalId(mContext, 0, 1);
        ListPreference pref = delayCapture();
        assertEquals("off", pref.getValue());

        // "5" is the third entry value, index 2.
        assertEquals(2, pref.findIndexOfValue("5"));
        pref.setValueIndex(2);
        assertEquals("5", pref.getEntryValues()[pref.getValueIndex()]);

        assertEquals("5", ComboPreferences.get(mContext).getString("sf_pref_camera_delaycapture_key", null));
        // The entry is the display label paired with the stored value "5".
        assertEquals("5 s", delayCapture().getEntry());
    }

    @Test
    public void defaultIsTheFirstSupportedOfTheDefaultArray() {
        ComboPreferences.get(mContext).setLocalId(mContext, 0, 1);
        ListPreference focus = new PreferenceInflater(mContext).inflate(R.xml.camera_preferences)
                .findPreference("pref_camera_focusmode_key");
        // With nothing stored, the value is the default, continuous-picture.
        assertEquals("continuous-picture", focus.getValue());

        // continuous-picture is not in the supported list, so after reloadValue the first
        // supported value from the default array, "auto", is chosen.
        focus.filterUnsupported(Arrays.asList("auto", "macro"));
        focus.reloadValue();
        assertEquals("auto", focus.getValue());
    }
}
