package com.ixvovo.ucomm.sns;

/**
 * GPS coordinates in the text form of the EXIF GPS tags.
 */
public class ConvertGPS {

    /**
     * Degrees as "d/1,m/1,s/1000" (degrees, minutes, thousandths of seconds). The sign is dropped:
     * EXIF keeps the hemisphere in the reference tags.
     */
    public static String convertToText(double coordinate) {
        double value = Math.abs(coordinate);
        int degrees = (int) value;
        double minutesValue = (value - degrees) * 60;
        int minutes = (int) minutesValue;
        long milliSeconds = Math.round((minutesValue - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + milliSeconds + "/1000";
    }
}
