// Stand-in for PlayHaven's SDK, which is not rebuilt here: it keeps the keys.
package com.playhaven.src.common;

import android.content.Context;

public class PHConstants {
    public static String token = null;
    public static String secret = null;

    /**
     * Empty here, while the real method reads device details.
     */
    public static void findDeviceInfo(Context context) {
    }

    public static void setKeys(String token, String secret) {
        PHConstants.token = token;
        PHConstants.secret = secret;
    }
}
