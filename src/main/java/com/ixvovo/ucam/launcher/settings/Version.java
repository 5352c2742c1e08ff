package com.ixvovo.ucam.launcher.settings;

/**
 * A dotted version such as "4.2.10", compared part by part as numbers; a missing part counts
 * as 0 and a part's leading digits are its number ("3beta" is 3).
 */
public class Version {
    private final int[] mParts;

    private Version(int[] parts) {
        mParts = parts;
    }

    public static Version fromString(String text) {
        String[] fields = text.trim().split("\\.");
        int[] parts = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            int end = 0;
            while (end < fields[i].length() && Character.isDigit(fields[i].charAt(end))) {
                end++;
            }
            parts[i] = end == 0 ? 0 : Integer.parseInt(fields[i].substring(0, end));
        }
        return new Version(parts);
    }

    public boolean isNewerThan(Version other) {
        int n = Math.max(mParts.length, other.mParts.length);
        for (int i = 0; i < n; i++) {
            int mine = i < mParts.length ? mParts[i] : 0;
            int theirs = i < other.mParts.length ? other.mParts[i] : 0;
            if (mine != theirs) {
                return mine > theirs;
            }
        }
        return false;
    }
}
