/*
 * Robolectric tests of MainActivity, the app's web view screen. setUp gives every test a fresh
 * LoopbackServer that answers 200 "ok" and becomes the proxy, so the ad and tracking requests made
 * at start land there. tearDown leaves the proxy at a closed port. Tests drive the activity
 * through Robolectric controllers and read the page, history and JavaScript interface from the
 * shadow of the WebView that the webView helper finds.
 */
package jp.talveren.android.pf.greeapp53188;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.LeadboltAdvertiser.LBTracker;
import com.chartboost.sdk.ChartBoost;
import com.flurry.android.FlurryAgent;
import com.inmobi.adtracker.androidsdk.IMAdTrackerAnalytics;
import com.millennialmedia.android.MMBrandedSDK;
import com.playhaven.src.common.PHConstants;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Method;

import net.talveren.asdk.core.util.CoreData;
import net.talveren.asdk.webview.WebViewAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page loaded at start and again after a long pause. It is also the only permitted host of
     * a plain WebViewAppActivity.
     */
    private static final String PF_URL = "http://pf.talveren.net/53188";

    private Application app;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server must exist before any activity starts, because requests made during start use
        // the proxy it sets.
        server = new LoopbackServer(200, "ok");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The web view that WebViewAppActivity puts first in its content. */
    private static WebView webView(Activity activity) {
        // This depends on the layout: the content's first child is a ViewGroup whose first child
        // is the WebView. A layout change breaks these casts.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void startReadsTheConfigurationAndOpensThePlatformPageWithTheNavigationBar() {
        // The configuration is expected to be readable before any activity exists.
        assertEquals("53188", CoreData.get("applicationId"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(PF_URL, shadowOf(webView(activity)).getLastLoadedUrl());
        Button back = (Button) activity.findViewById(R.id.navigation_back_button);
        assertTrue(back.isShown());
        assertEquals("Back", back.getText().toString());
    }

    @Test
    public void navigationBarDrivesTheWebView() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Two history entries give both the back and the forward button a step to take. The test
        // then counts one call each to goBack, goForward and reload.
        shadowOf(webView(activity)).pushEntryToHistory(PF_URL);
        shadowOf(webView(activity)).pushEntryToHistory("http://example.com/a");
        activity.findViewById(R.id.navigation_back_button).performClick();
        activity.findViewById(R.id.navigation_forward_button).performClick();
        activity.findViewById(R.id.navigation_reload_button).performClick();
        WebView webView = webView(activity);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void permittedLinksLoadInTheWebViewAndOthersGoOut() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WebView mainView = webView(main);
        // the app permits the platform's own pages; an outside page opens outside the app
        shadowOf(mainView).getWebViewClient().shouldOverrideUrlLoading(mainView, "http://sns.talveren.net/a");
        // A permitted link is loaded in the WebView, so it becomes the last loaded URL.
        assertEquals("http://sns.talveren.net/a", shadowOf(mainView).getLastLoadedUrl());
        // An outside link leaves the last loaded URL unchanged.
        shadowOf(mainView).getWebViewClient().shouldOverrideUrlLoading(mainView, "http://example.com/a");
        assertEquals("http://sns.talveren.net/a", shadowOf(mainView).getLastLoadedUrl());
        // The outside link goes out as a started activity whose data is the link.
        assertEquals(Uri.parse("http://example.com/a"), shadowOf(main).getNextStartedActivity().getData());

        // by default only the platform page's host is permitted
        WebViewAppActivity plain = Robolectric.setupActivity(WebViewAppActivity.class);
        // Here the platform page's own path loads in the web view, while another host starts an
        // ACTION_VIEW intent.
        WebView plainView = webView(plain);
        shadowOf(plainView).getWebViewClient().shouldOverrideUrlLoading(plainView, PF_URL + "/page");
        assertEquals(PF_URL + "/page", shadowOf(plainView).getLastLoadedUrl());
        shadowOf(plainView).getWebViewClient().shouldOverrideUrlLoading(plainView, "http://example.com/b");
        assertEquals(PF_URL + "/page", shadowOf(plainView).getLastLoadedUrl());
        Intent out = shadowOf(plain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("http://example.com/b"), out.getData());
    }

    @Test
    public void landAppVibratesOnlyWhenResumedScreenOnAndUnlocked() throws Exception {
        // The controller is kept so the test can pause and resume the same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Object landApp = shadowOf(webView(controller.get())).getJavascriptInterface("landApp");
        // getMethod finds the public vibrate method. setAccessible is needed because the interface
        // object's class need not be public.
        Method vibrate = landApp.getClass().getMethod("vibrate", long.class);
        vibrate.setAccessible(true);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

        // 1001 ms is refused even when resumed, with the screen on and unlocked, while 1000 ms is
        // accepted below, so 1000 ms is the longest allowed vibration.
        vibrate.invoke(landApp, 1001L);
        assertFalse(shadowOf(vibrator).isVibrating());
        // Each following case breaks one condition (screen off, restricted input, paused) and
        // restores it before the next, so each refusal has a single cause.
        shadowOf(power).setIsScreenOn(false);
        vibrate.invoke(landApp, 500L);
        assertFalse(shadowOf(vibrator).isVibrating());
        shadowOf(power).setIsScreenOn(true);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        vibrate.invoke(landApp, 500L);
        assertFalse(shadowOf(vibrator).isVibrating());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        controller.pause();
        vibrate.invoke(landApp, 500L);
        assertFalse(shadowOf(vibrator).isVibrating());

        // Only with all four conditions met and 1000 ms requested does the vibrator run, and for
        // exactly that time.
        controller.resume();
        vibrate.invoke(landApp, 1000L);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1000L, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void resumeAfterALongPauseReloadsThePlatformPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView webView = webView(activity);
        webView.loadUrl("http://example.com/elsewhere");
        // A short pause keeps whatever page the user had reached.
        controller.pause().resume();
        assertEquals("http://example.com/elsewhere", shadowOf(webView).getLastLoadedUrl());

        controller.pause();
        // Moving mPauseTime back by pause_interval + 1 makes the pause look one unit longer than
        // the interval. With an interval of 60, it looks 61 old.
        activity.mPauseTime -= activity.getResources().getInteger(R.integer.pause_interval) + 1;
        controller.resume();
        assertEquals(PF_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void startReportsToTheAdServices() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Fixed ids make the tracking URIs predictable, because the Android id appears in the
        // adfonic path.
        shadowOf(telephony).setDeviceId("358240051111110");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        Robolectric.buildActivity(MainActivity.class).setup();

        // The request is made off the main thread, so the test waits for it instead of checking at
        // once.
        assertNotNull(server.await("http://tracker.adfonic.net/is/" + app.getPackageName() + "/android-id-1"));
        // The flag is written only after the answer arrives, so it is polled rather than read
        // once.
        assertEquals("true", awaitPreference(app.getPackageName(), "INSTALL_TRACKED"));
        assertTrue(app.getSharedPreferences("gsdnld", 0).getBoolean("tracked", false));
        assertEquals(app.getString(R.string.reward_key_chartboost_id), ChartBoost.getSharedChartBoost(app).appId);
        // sessionApiKey is cleared by onEndSession, so a value here also shows the Flurry session
        // is still open after setup.
        assertEquals(app.getString(R.string.reward_key_flurry), FlurryAgent.sessionApiKey);
        // The test expects the first four characters of the InMobi key to be dropped before the
        // session starts.
        assertEquals(app.getString(R.string.reward_key_inmobi).substring(4),
                IMAdTrackerAnalytics.getInstance().appId);
        assertEquals(app.getString(R.string.reward_key_playhaven_token), PHConstants.token);
        assertEquals(app.getString(R.string.reward_key_tapjoy_id), TapjoyConnect.connectedAppId);
        // loadedAppId is set only by loadTracker, so this proves loadTracker was called, not just
        // the constructor.
        assertEquals(app.getString(R.string.reward_key_leadbolt_id), LBTracker.loadedAppId);
        assertEquals(app.getString(R.string.reward_key_millenial_media), MMBrandedSDK.conversionGoalId);
    }

    @Test
    public void installTrackingStoresNothingWithoutAnAnswer() throws Exception {
        // This replaces the proxy set up in setUp, so the tracking request is refused and gets no
        // answer.
        LoopbackServer.proxyToClosedPort();
        Robolectric.buildActivity(MainActivity.class).setup();
        // An absence cannot be waited for, so the test allows a fixed second for a write that must
        // not come.
        Thread.sleep(1000);
        assertNull(app.getSharedPreferences(app.getPackageName(), 0).getString("INSTALL_TRACKED", null));
    }

    private String awaitPreference(String file, String key) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart (about 10 seconds), and gives null if the value
        // never appears.
        for (int i = 0; i < 100; i++) {
            String value = app.getSharedPreferences(file, 0).getString(key, null);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
