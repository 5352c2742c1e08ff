package com.ixtanex.selfportrait.util;

import com.ixvovo.ucam.utils.Exif;

/**
 * The EXIF orientation of JPEG bytes, in degrees.
 */
public class ExifUtil {

    public static int getOrientation(byte[] jpeg) {
        return Exif.getOrientation(jpeg);
    }
}
