package com.ixvovo.ucam.modules.magiclens.filtershade;

/**
 * Kaleidoscope: repeats the picture in mirrored sectors around the touch centre.
 */
public class KaleidoscopeFilter extends TouchFilter {

    public KaleidoscopeFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
    }
}
