// Stand-in for InMobi's ad tracker, which is not rebuilt here: the log level setting.
package com.inmobi.adtracker.androidsdk;

public class IMAdTrackerUtil {
    public enum LOG_LEVEL { VERBOSE }

    /**
     * Does nothing here, while the real setter changes the SDK's logging.
     */
    public static void setLogLevel(LOG_LEVEL level) {
    }
}
