/*
 * Handles push messages by letting the platform base receiver process each one first, then
 * vibrating the device briefly.
 */
package jp.talveren.android.pf.greeapp53188;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import net.talveren.asdk.api.notifications.c2dm.GreeC2DMReceiver;

public class C2DMReceiver extends GreeC2DMReceiver {
    /**
     * Duration in milliseconds, as Vibrator.vibrate(long) takes it.
     */
    private static final int VIBRATE_TIME = 100;

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);

        // バイブレーションを発動する
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_TIME);
    }
}
