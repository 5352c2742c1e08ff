package com.ixvovo.ucam.modules.magiclens.filtershade;

/**
 * Moving edge along the vertical line through the touch centre.
 */
public class EdgemoveverFilter extends TouchFilter {

    public EdgemoveverFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
    }
}
