// Stand-in for InMobi's install referrer receiver, which is not rebuilt here: it keeps the referrer.
package com.inmobi.adtracker.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IMAdTrackerInstallRefererReciever extends BroadcastReceiver {
    public static String lastReferrer = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent.getStringExtra("referrer");
    }
}
