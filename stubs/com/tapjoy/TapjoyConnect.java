// Stand-in for the Tapjoy SDK, which is not rebuilt here: it keeps the connected app's id.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    public static String connectedAppId = null;

    /**
     * This only keeps appId and ignores secretKey, while the real call connects to Tapjoy.
     */
    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        connectedAppId = appId;
    }
}
