/*
 * Checks that ResolutionSize splits "WxH" text into width and height, and that it throws
 * IllegalArgumentException for a wrong separator, a missing or extra part, non-digits, empty text
 * or null.
 */
package com.ixvovo.ucam.compatible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ResolutionSizeTest {

    @Test
    public void parsesWxHAndRejectsBadText() {
        ResolutionSize size = new ResolutionSize("1280x720");
        assertEquals(1280, size.width);
        assertEquals(720, size.height);
        for (String bad : new String[] { "1280*720", "x720", "1280x", "12x34x56", "axb", "", null }) {
            try {
                new ResolutionSize(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
