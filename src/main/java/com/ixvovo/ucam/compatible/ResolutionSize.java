package com.ixvovo.ucam.compatible;

import android.hardware.Camera;

import java.util.Locale;

/**
 * A width x height value, written "WxH". Equal by value, so it can be looked up in size lists.
 */
public class ResolutionSize {

    /** Two sizes whose ratios differ by less than this count as the same aspect. */
    private static final double MAX_RATIO_DELTA = 0.05;

    public final int width;
    public final int height;
    /** Long side over short side, at least 1. */
    public final double mRatio;

    public ResolutionSize(int w, int h) {
        width = w;
        height = h;
        mRatio = (w == 0 || h == 0) ? 0 : (double) Math.max(w, h) / Math.min(w, h);
    }

    public ResolutionSize(Camera.Size size) {
        this(size.width, size.height);
    }

    /** Parses "WxH"; anything else throws IllegalArgumentException. */
    public ResolutionSize(String text) {
        this(parse(text, 0), parse(text, 1));
    }

    private static int parse(String text, int part) {
        String[] parts = (text == null) ? new String[0] : text.trim().split("x");
        if (parts.length != 2) {
            throw new IllegalArgumentException("not a size: " + text);
        }
        int value = Integer.parseInt(parts[part].trim());
        if (value < 0) {
            throw new IllegalArgumentException("negative size: " + text);
        }
        return value;
    }

    public double getMaxRatioDelta() {
        return MAX_RATIO_DELTA;
    }

    /** Menu label, e.g. "3264x2448 (8.0M)". */
    public String toDisplayString() {
        return String.format(Locale.US, "%dx%d (%.1fM)", width, height, width * (double) height / 1000000);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ResolutionSize) && ((ResolutionSize) o).width == width
                && ((ResolutionSize) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 32713 + height;
    }
}
