/*
 * Stand-in (Robolectric shadow) for the phone's hardware keys, android.view.KeyCharacterMap:
 * Robolectric reports no keys on the device, while a phone has volume keys (and some a camera
 * key). This one reports those three present; every other key is looked up as before.
 */
package com.ixvovo.ucam.standin;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyCharacterMap;

@Implements(KeyCharacterMap.class)
public class KeysStandIn extends ShadowKeyCharacterMap {

    @Implementation
    protected static boolean deviceHasKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_CAMERA;
    }
}
