package com.ixvovo.ucam.compatible;

import java.util.Arrays;
import java.util.List;

/**
 * Device-model tests. getModel() is android.os.Build.MODEL with blanks and '-' as '_', the form
 * the per-model checks compare with ("GT_I9300", "SC_03D", ...).
 */
public class Models {

    private static final List<String> GALAXY_S = Arrays.asList("GT_I9000", "SC_02B", "SCH_I500");
    private static final List<String> GALAXY_S2 = Arrays.asList("GT_I9100", "SC_02C", "ISW11SC");
    private static final List<String> GALAXY_S3 = Arrays.asList("GT_I9300", "SC_06D", "SC_03E");
    // Galaxy S IV.
    private static final List<String> GALAXY_S4 = Arrays.asList("GT_I9500", "GT_I9505", "SC_04E");

    public static String getModel() {
        return android.os.Build.MODEL.replace(' ', '_').replace('-', '_');
    }

    private static boolean isMaker(String maker) {
        return maker.equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    /** Front sensor mounted turned, so its data arrives rotated (its sizes are listed tall). */
    public static boolean isFrontVerticalDataMirror() {
        return "Lenovo_A60".equals(getModel());
    }

    public static boolean isInhon() {
        return isMaker("Inhon") || getModel().startsWith("Inhon");
    }

    public static boolean isLaJiaoPepper() {
        return isMaker("LaJiao");
    }

    /** Meizu MX, models M030 to M039. */
    public static boolean isMeizuM03X() {
        return getModel().matches("M03\\d");
    }

    public static boolean isOppoX() {
        return isMaker("OPPO") && getModel().startsWith("X9");
    }

    /** Qualcomm reference design builds. */
    public static boolean isQrd() {
        return getModel().toUpperCase().contains("QRD") || "qcom".equalsIgnoreCase(android.os.Build.BRAND);
    }

    public static boolean isSamsungGalaxyS() {
        return GALAXY_S.contains(getModel());
    }

    public static boolean isSamsungGalaxySII() {
        return GALAXY_S2.contains(getModel());
    }

    public static boolean isSamsungGalaxySIII() {
        return GALAXY_S3.contains(getModel());
    }

    public static boolean isSamsungGalaxySVI() {
        return GALAXY_S4.contains(getModel());
    }

    /** Settings.System.SCREEN_BRIGHTNESS_MODE exists from API 8. */
    public static boolean isSupportedBrightnessMode() {
        return android.os.Build.VERSION.SDK_INT >= 8;
    }
}
