/*
 * Checks that Version.isNewerThan compares dotted parts as numbers: 10 beats 9, and an extra
 * nonzero part makes a version newer.
 */
package com.ixvovo.ucam.launcher.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void comparesPartsAsNumbers() {
        assertTrue(Version.fromString("4.2.10").isNewerThan(Version.fromString("4.2.9")));
        assertFalse(Version.fromString("3.9.9").isNewerThan(Version.fromString("4.0")));
        // Versions differing only by a trailing zero: 4.2 must not count as newer than 4.2.0.
        assertFalse(Version.fromString("4.2").isNewerThan(Version.fromString("4.2.0")));
        assertTrue(Version.fromString("4.2.0.1").isNewerThan(Version.fromString("4.2")));
    }
}
