package com.ixvovo.ucam.modules.magiclens.filtershade;

/**
 * Band blur: blurs outside the band through the touch centre.
 */
public class RectBlurFilter extends CircleBlurFilter {

    public RectBlurFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, type, filterId);
    }
}
