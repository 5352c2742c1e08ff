package com.ixvovo.ucam.modules.magiclens.filtershade;

/**
 * Globe: bulges the picture inside the touch circle as if seen on a ball.
 */
public class EarthFilter extends TouchFilter {

    public EarthFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
    }
}
