package com.ixvovo.ucam.modules.magiclens.filtershade;

/**
 * Moving edge along the horizontal line through the touch centre.
 */
public class EdgemovehorFilter extends TouchFilter {

    public EdgemovehorFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
    }
}
