package com.ixtanex.selfportrait.util;

import com.ixvovo.ucam.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug switch and named stopwatches for timing steps in the log.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    /** Debug builds throw on errors that release builds only report. */
    public static final boolean DEBUG = false;

    private static final Map<String, Long> sStartTimes = new HashMap<String, Long>();

    public static synchronized void startLogTime(String name) {
        sStartTimes.put(name, System.currentTimeMillis());
    }

    /** Logs the ms since startLogTime of the same name. */
    public static synchronized void stopLogTime(String name) {
        Long start = sStartTimes.remove(name);
        if (start != null) {
            LogUtils.debug(TAG, "%s: %d ms", name, System.currentTimeMillis() - start);
        }
    }
}
