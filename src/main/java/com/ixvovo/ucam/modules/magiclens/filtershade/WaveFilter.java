package com.ixvovo.ucam.modules.magiclens.filtershade;

/**
 * Wave: waves the picture around the touch centre.
 */
public class WaveFilter extends TouchFilter {

    public WaveFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
    }
}
