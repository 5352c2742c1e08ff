/*
 * Checks that ComboPreferences.setLocalId switches the per-camera store: the flash mode key keeps
 * separate values for cameras 0 and 1, while the sf_ split line key written under camera 0 is also
 * seen under camera 1.
 */
package com.ixvovo.ucam.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComboPreferencesTest {

    @Test
    public void keepsPerCameraValuesApartAndSharesGlobalOnes() {
        Context context = RuntimeEnvironment.getApplication();
        ComboPreferences prefs = ComboPreferences.get(context);

        prefs.setLocalId(context, 0, 1);
        prefs.edit().putString("pref_camera_flashmode_key", "on")
                .putString("sf_pref_camera_splitline_key", "1").commit();

        prefs.setLocalId(context, 1, 1);
        // Camera 1 has no flash value of its own, so the default is returned, while the split line
        // value is shared.
        assertEquals("auto", prefs.getString("pref_camera_flashmode_key", "auto"));
        assertEquals("1", prefs.getString("sf_pref_camera_splitline_key", "0"));
        prefs.edit().putString("pref_camera_flashmode_key", "off").commit();

        prefs.setLocalId(context, 0, 1);
        // Camera 1's "off" did not overwrite camera 0's "on".
        assertEquals("on", prefs.getString("pref_camera_flashmode_key", "auto"));
    }
}
