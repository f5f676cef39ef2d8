/*
 * Robolectric tests of the app's broadcast receivers. Each test sends a broadcast through the
 * application and idles the main looper so the receivers run. A push message must produce a
 * notification that opens MainActivity and vibrates. An install referrer must reach InMobi's
 * receiver and go out as HTTP reports to mdotm and motive, which a LoopbackServer captures through
 * the proxy setting.
 */
package jp.talveren.android.pf.greeapp53188;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.inmobi.adtracker.androidsdk.IMAdTrackerInstallRefererReciever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void pushMessageShowsANotificationThatOpensTheAppAndVibrates() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling before sending runs any start-up work already queued. Idling after lets the
        // receiver run, since the broadcast is delivered through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New message"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The push vibration lasts 100 ms.
        assertEquals(100L, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void installReferrerReachesInMobiMdotmAndMotive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // These ids appear verbatim in the expected report URIs.
        shadowOf(telephony).setDeviceId("358240051111110");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        // The server answers with an empty body, which it sends as no body. Closing the server at
        // the end moves the proxy to a closed port.
        try (LoopbackServer server = new LoopbackServer(200, "")) {
            shadowOf(Looper.getMainLooper()).idle();
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .putExtra("referrer", "utm_source=test"));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("utm_source=test", IMAdTrackerInstallRefererReciever.lastReferrer);
            // The referrer travels URL-encoded: utm_source=test becomes utm_source%3Dtest.
            assertNotNull(server.await("http://ads.mdotm.com/ads/receiver.php?referrer=utm_source%3Dtest&package="
                    + app.getPackageName() + "&deviceid=358240051111110&androidid=android-id-1"));
            // The motive report puts the reward key in o and the Android id in both t and k.
            assertNotNull(server.await("http://traktum.com/p.ashx?o="
                    + app.getString(R.string.reward_key_motive) + "&t=android-id-1&k=android-id-1"));

            // a tablet has no device id: the report goes with 0
            shadowOf(telephony).setDeviceId(null);
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .putExtra("referrer", "utm_source=tablet"));
            shadowOf(Looper.getMainLooper()).idle();
            // Only a part of the URI is matched, because the earlier utm_source=test report is
            // still among the recorded requests.
            assertNotNull(server.await("referrer=utm_source%3Dtablet&package="
                    + app.getPackageName() + "&deviceid=0&androidid=android-id-1"));
        }
    }
}
