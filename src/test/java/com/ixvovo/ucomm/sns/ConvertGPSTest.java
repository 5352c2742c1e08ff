/*
 * Checks degrees, minutes and seconds as rationals, seconds in thousandths and the sign dropped:
 * 0.6895 × 60 = 41.37, and 0.37 × 60 = 22.2 gives 22200/1000.
 */
package com.ixvovo.ucomm.sns;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertGPSTest {

    @Test
    public void writesDegreesMinutesAndMilliSeconds() {
        assertEquals("35/1,41/1,22200/1000", ConvertGPS.convertToText(35.6895));
        assertEquals("122/1,25/1,9840/1000", ConvertGPS.convertToText(-122.4194));
    }
}
