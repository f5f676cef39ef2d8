// Stand-in for the Flurry analytics SDK, which is not rebuilt here: it keeps the open session's key.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static String sessionApiKey = null;

    /**
     * Keeps only the key; Flurry opens a session.
     */
    public static void onStartSession(Context context, String apiKey) {
        sessionApiKey = apiKey;
    }

    public static void onEndSession(Context context) {
        sessionApiKey = null;
    }
}
