// Stand-in for Leadbolt's advertiser SDK, which is not rebuilt here: it keeps what it is given.
package com.LeadboltAdvertiser;

import android.content.Context;

public class LBTracker {
    public static String loadedAppId = null;

    private String mAppId;

    public LBTracker(Context context, String appId, String secret) {
        mAppId = appId;
    }

    public void loadTracker() {
        loadedAppId = mAppId;
    }
}
