package com.ixvovo.ucam.modules.magiclens.filtershade;

/**
 * Fat: swells the picture inside the touch circle.
 */
public class FatFilter extends TouchFilter {

    public FatFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
    }
}
