package com.ixvovo.ucam.modules.magiclens.filtershade;

/**
 * Water: ripples the picture inside the touch circle.
 */
public class WaterFilter extends TouchFilter {

    public WaterFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
    }
}
