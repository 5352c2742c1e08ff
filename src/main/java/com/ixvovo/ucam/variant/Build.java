/*
 * Fixed build switches that other code reads to decide what this build offers; ModulesFilter, for
 * one, shows the panorama menu item only while PANORAMA is on. Each Flag is created once, when the
 * class loads, and its value is final, so no switch changes at run time. The operator tests are
 * constant methods in the same way.
 */
package com.ixvovo.ucam.variant;

/**
 * Build-flavour switches: feature flags with isOn()/isOff(), and the operator flavour tests.
 */
public class Build {

    /** One on/off feature switch of this build. */
    public static final class Flag {
        private final boolean mOn;

        /**
         * Private, so the constants below are the only Flag objects; a new switch has to be added
         * here as another constant.
         */
        private Flag(boolean on) {
            mOn = on;
        }

        public boolean isOn() {
            return mOn;
        }

        public boolean isOff() {
            return !mOn;
        }
    }

    // The international build: launcher menu (grid), panorama on; operator flavours all off.
    public static final Flag LAUNCHERON = new Flag(true);
    public static final Flag MODULE_MENU_GRID = new Flag(true);
    public static final Flag MODULE_MENU_GALLERY = new Flag(false);
    public static final Flag PANORAMA = new Flag(true);
    public static final Flag PORTRAIT_PANORAMA = new Flag(false);
    public static final Flag TEST_VERSION = new Flag(false);
    public static final Flag UCAM_FULL_SIZE = new Flag(false);
    public static final Flag XIAOMI_PUSH = new Flag(false);

    public static boolean isDocomo() {
        return false;
    }

    public static boolean isHosin() {
        return false;
    }

    public static boolean isKDDI() {
        return false;
    }

    public static boolean isMopita() {
        return false;
    }

    public static boolean isPepper() {
        return false;
    }

    public static boolean isQrd() {
        return false;
    }

    public static boolean isSourceNext() {
        return false;
    }

    public static boolean isTapnow() {
        return false;
    }

    public static boolean isTelecomCloud() {
        return false;
    }
}
