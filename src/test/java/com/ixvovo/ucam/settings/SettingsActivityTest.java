package com.ixvovo.ucam.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvovo.ucam.UCamApplication;
import com.ixvovo.ucam.haiwai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void aChoiceLandsInThePreferencesTheModuleReads() {
        UCamApplication app = (UCamApplication) RuntimeEnvironment.getApplication();
        ComboPreferences prefs = ComboPreferences.get(app);
        prefs.setLocalId(app, 0, 1);
        PreferenceGroup group = new PreferenceInflater(app).inflate(R.xml.camera_preferences);
        ListPreference quality = group.findPreference("pref_camera_jpegquality_key");

        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra("extra_pref_xml", R.xml.camera_preferences_screen)
                .putExtra("extra_preference_group", app.mPreferenceGroup.put(group));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent)
                .setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int row = 0;
        while (list.getItemAtPosition(row) != quality) {
            row++;
        }
        list.performItemClick(null, row, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        assertEquals("3", prefs.getString("pref_camera_jpegquality_key", null));
        prefs.setLocalId(app, 1, 1);
        assertNull(prefs.getLocal().getString("pref_camera_jpegquality_key", null));
    }
}
