// Stand-in for InMobi's ad tracker, which is not rebuilt here: it keeps the session's app id.
package com.inmobi.adtracker.androidsdk;

import android.content.Context;

public class IMAdTrackerAnalytics {
    private static final IMAdTrackerAnalytics sInstance = new IMAdTrackerAnalytics();

    public String appId = null;

    public static IMAdTrackerAnalytics getInstance() {
        return sInstance;
    }

    /**
     * Keeps only the id; InMobi's tracker starts a session.
     */
    public void startSession(Context context, String appId) {
        this.appId = appId;
    }

    public void reportevent(String event) {
    }

    public void stopSession() {
    }
}
