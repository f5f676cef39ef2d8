// Stand-in for the Chartboost SDK, which is not rebuilt here: it keeps what it is given.
package com.chartboost.sdk;

import android.content.Context;

public class ChartBoost {
    private static ChartBoost sShared = null;

    public String appId = null;
    public String appSignature = null;

    public static ChartBoost getSharedChartBoost(Context context) {
        if (sShared == null) {
            sShared = new ChartBoost();
        }
        return sShared;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }

    public void install() {
    }

    /**
     * Empty here; the Chartboost SDK shows an interstitial ad.
     */
    public void showInterstitial() {
    }
}
