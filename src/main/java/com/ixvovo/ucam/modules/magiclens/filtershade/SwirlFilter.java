package com.ixvovo.ucam.modules.magiclens.filtershade;

/**
 * Swirl: twists the picture inside the touch circle.
 */
public class SwirlFilter extends TouchFilter {

    public SwirlFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
    }
}
