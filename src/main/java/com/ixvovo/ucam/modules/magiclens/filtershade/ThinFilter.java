package com.ixvovo.ucam.modules.magiclens.filtershade;

/**
 * Thin: pinches the picture inside the touch circle.
 */
public class ThinFilter extends TouchFilter {

    public ThinFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
    }
}
