/*
 * Hosts a web-view game page and, on creation, registers a JavaScript vibrate bridge and sends a
 * series of install, conversion and launch reports to several ad and analytics services, some on
 * their own background threads. The lifecycle methods share two fields: mPauseTime, stamped in
 * onCreate and onPause, decides in onResume whether the page is reloaded, and mIsRunning, cleared
 * in onPause and set in onResume, both triggers the restart of the tracking session stopped on
 * pause and gates the bridge's vibrate call. The one-time reports record success in private shared
 * preferences so that later launches skip them.
 */
package jp.talveren.android.pf.greeapp53188;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.LeadboltAdvertiser.LBTracker;
import com.chartboost.sdk.ChartBoost;
import com.flurry.android.FlurryAgent;
import com.inmobi.adtracker.androidsdk.IMAdTrackerAnalytics;
import com.inmobi.adtracker.androidsdk.IMAdTrackerUtil;
import com.millennialmedia.android.MMBrandedSDK;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConstants;
import com.playhaven.src.publishersdk.content.PHContent;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;
import com.tapjoy.TapjoyConnect;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import net.talveren.asdk.webview.WebViewAppActivity;
import net.talveren.asdk.webview.WebViewAppInfo;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MainActivity extends WebViewAppActivity implements PHPublisherContentRequest.PHPublisherContentRequestDelegate {
    /**
     * Starts as null and stays so until the first onResume, which lets onResume tell a first start
     * from a return after a pause.
     */
    protected Boolean mIsRunning; // true while the activity is in the foreground

    /**
     * Wall-clock milliseconds of the last pause, or of creation until the first pause; onResume
     * subtracts it from the current time.
     */
    protected long mPauseTime = 0;

	/**
	 * Called when the activity is first created. \n
	 * @param savedInstanceState saved instance state \n
	 */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // Stamped at creation so that the first onResume, moments later, measures a near-zero
	        // interval and skips the reload.
	        mPauseTime = System.currentTimeMillis();

	        setJSInterface();

				initNavigationButtonManager(R.layout.navigationbar_layout);

	        MMBrandedSDK.reportConversionWithGoalId(this, getString(R.string.reward_key_millenial_media));

	        // Set various info on Ad e.g. age, gender, interests etc.
	        HashMap<String, Object> info = new HashMap<String, Object>();
	        // The map is passed empty, so no targeting values are actually supplied.
	        MMBrandedSDK.setInfo(info);

	         TapjoyConnect.requestTapjoyConnect(this, getString(R.string.reward_key_tapjoy_id), getString(R.string.reward_key_tapjoy_secret));

	        // trackInstall and trackDownload skip their request once an earlier success is
	        // recorded in shared preferences; the other reports below are sent on every creation.
	        trackInstall();

			sendSponsorPayRequest();

	        inmobiReportEvent();

	        trackDownload(getString(R.string.reward_key_greystripe));

	        reportJumpTap();

	        reportPlayhaven();

	        //w3i
	        reportW3i();

	        LBTracker myTracker = new LBTracker(this, getString(R.string.reward_key_leadbolt_id), getString(R.string.reward_key_leadbolt_secret));
	       myTracker.loadTracker();

	        //trialpay
	        AppRedeemSDK.initialize(this);
	        AppRedeemSDK.registerEngagement(0);
	    }

	    //flurry
	@Override
	protected void onStart()
	{
	    // The analytics session brackets the visible period: it is started here and ended in
	    // onStop.
	    FlurryAgent.onStartSession(this, getString(R.string.reward_key_flurry));
	    super.onStart();
	}
	@Override
	protected void onStop()
	{
	    FlurryAgent.onEndSession(this);
	    super.onStop();
	}
	
    /**
     * Reads an INSTALL_TRACKED flag from preferences named after the package and, if it is absent,
     * sends a GET keyed by package name and Android ID on a background thread. The flag is written
     * only on a 200 response, and network errors are swallowed with the response left null, so any
     * failure is retried on the next creation.
     */
    private void trackInstall() {
        String PREFS_PACKAGE = getPackageName();
        // Hit server to track app install
        String prefString = getApplicationContext().getSharedPreferences(PREFS_PACKAGE, Context.MODE_PRIVATE).getString("INSTALL_TRACKED", null);
        if (prefString == null) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    String phoneId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    String pack = getApplicationContext().getPackageName();
                    HttpClient client = new DefaultHttpClient();
                    String url = String.format("http://tracker.adfonic.net/is/%s/%s", pack, phoneId);
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = null;
                    try {
                        response = client.execute(request);
                    } catch (ClientProtocolException e) {
                    } catch (IOException e) {
                    }

                    if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        SharedPreferences.Editor editPrefs = getApplicationContext().getSharedPreferences(PREFS_PACKAGE, Context.MODE_PRIVATE).edit();
                        editPrefs.putString("INSTALL_TRACKED", Boolean.TRUE.toString());
                        editPrefs.commit();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Chooses an app key from the default locale's country code, with GB and UK mapped to the same
     * key. Example: locale fr_FR gives country FR and the France key, while an unmapped country
     * such as JP gives a null key and nothing is sent. Runs on every creation, and any request
     * failure is ignored.
     */
    private void sendSponsorPayRequest() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HashMap<String, String> sponsorPayIds = new HashMap<String, String>();
                sponsorPayIds.put("US", getString(R.string.reward_key_sponsor_pay_us));
                sponsorPayIds.put("GB", getString(R.string.reward_key_sponsor_pay_uk));
                sponsorPayIds.put("UK", getString(R.string.reward_key_sponsor_pay_uk));
                sponsorPayIds.put("FR", getString(R.string.reward_key_sponsor_pay_france));
                sponsorPayIds.put("IT", getString(R.string.reward_key_sponsor_pay_italy));
                sponsorPayIds.put("DE", getString(R.string.reward_key_sponsor_pay_germany));
                sponsorPayIds.put("KR", getString(R.string.reward_key_sponsor_pay_korea));
                sponsorPayIds.put("AU", getString(R.string.reward_key_sponsor_pay_australia));
                sponsorPayIds.put("CA", getString(R.string.reward_key_sponsor_pay_canada));
                sponsorPayIds.put("NL", getString(R.string.reward_key_sponsor_pay_netherlands));

	    	    Locale locale = Locale.getDefault();
	    	    String country = locale.getCountry();
	    	    String key = sponsorPayIds.get(country);
	    	    TelephonyManager manager = (TelephonyManager)MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
	    	    String device_id = manager.getDeviceId();
	    	    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    	    WifiManager wifi_manager = (WifiManager)getSystemService(WIFI_SERVICE);
	    	    WifiInfo wifiInfo = wifi_manager.getConnectionInfo();
	    	    String macAddress = wifiInfo.getMacAddress();

	    	    // All four values must be present; a device that reports no device id or no Wi-Fi
	    	    // MAC address sends nothing.
	    	    if (key != null && device_id != null && android_id != null && macAddress != null) {
	    	        // The values are concatenated without URL encoding.
	    	        String url = "http://service.sponsorpay.com/installs?appid=" + key + "&" + "device_id=" + device_id + "&" + "android_id=" + android_id + "&" + "mac_address=" + macAddress;
	    	        HttpClient client = new DefaultHttpClient();
	    	        HttpGet request = new HttpGet(url);
	    	        try {
	    	            client.execute(request);
	    	        } catch (Exception ex) {
	    	        }
	    	    }
            }});
        thread.start();
    }

    /**
     * Starts the tracking session with the inmobi string resource minus its first four characters,
     * then reports an install event. Any exception is swallowed, including the index error thrown
     * when the string is shorter than four characters.
     */
    private void inmobiReportEvent() {
        IMAdTrackerUtil.setLogLevel(IMAdTrackerUtil.LOG_LEVEL.VERBOSE); //tag for the logcat
        try {
            String id = getString(R.string.reward_key_inmobi).substring(4);
            //Initialize IMAT for you
	        IMAdTrackerAnalytics.getInstance().startSession(getApplicationContext(), id);

	        //send the extra parameters
	        IMAdTrackerAnalytics.getInstance().reportevent("install");
        } catch (Exception e) {}
    }

 /**
  * Runs on the calling thread and at most once per install. A tracked flag in the gsdnld
  * preferences short-circuits it, and that flag is set only after the response handler accepts the
  * reply.
  */
 private void trackDownload(String appId) {

     try {

         // Get preference cache for the current activity.
         Context ctx = getApplicationContext();
         SharedPreferences prefs = ctx.getSharedPreferences("gsdnld", Context.MODE_PRIVATE);
         if (prefs.getBoolean("tracked", false)) {
             return;
         }

         // Retrieve the IMEI number.
         TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
         String imei = tm.getDeviceId();
         // Strips every non-word character, so only letters, digits and underscores reach the
         // query. A null device id throws here and lands in the catch, leaving the flag unset.
         imei = imei.replaceAll("\\W", "");

         // Generated the request uri and execute.
         String url = String.format("http://ads2.greystripe.com/AdBridgeServer/track.htm?did=%s&appid=%s&action=dl", imei, appId);
         HttpGet get = new HttpGet(url);
         HttpResponse resp = new DefaultHttpClient().execute(get);

         // This will throw an exception if the response code is not 200.
         new BasicResponseHandler().handleResponse(resp);

         // At this point we're sure Greystripe got our install request
         SharedPreferences.Editor edit = prefs.edit();
         edit.putBoolean("tracked", true);
         edit.commit();
     }
     catch (Exception ex) {
         // Failure only logs; the flag stays unset, so the next creation tries again.
         Log.w("Greystripe", "download tracking failed: " + ex);
     }
 }

    /**
     * Sends a background GET with the Android ID, the package name and the conversion event
     * string. It is sent on every creation and skipped when the Android ID is null.
     */
    private void reportJumpTap() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                 if (android_id != null) {
                    // Only the package name is URL-encoded, using the single-argument encode that
                    // relies on the platform default charset.
                    String url = String.format("http://a.jumptap.com/a/conversion?hid=%s&app=%s&event=%s", android_id, URLEncoder.encode(getPackageName()), getString(R.string.reward_key_jumptap));
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = null;
                    try {
                        response = client.execute(request);
                    } catch (Exception ex) {
                         ex.printStackTrace();
                    }
                    if (response != null && response.getStatusLine() != null) {
                        response.getStatusLine().getStatusCode();
                    }
                }

            }
        });
        thread.start();
    }

    /**
     * Device info and keys are placed on PHConstants first, then the open request is built and
     * sent.
     */
    private void reportPlayhaven() {
    	// Collect all the user's device information that Playhaven uses.
    	PHConstants.findDeviceInfo(this);

    	// Set your access token and secret.
    	PHConstants.setKeys(getString(R.string.reward_key_playhaven_token),getString(R.string.reward_key_playhaven_secret));

    	// Perform the /open call.
    	PHPublisherOpenRequest request = new PHPublisherOpenRequest(this);
    	request.send();
    }

    /**
     * Sends the Wi-Fi IP address and the device id on the calling thread. A 200 response is
     * logged; every other outcome, including an exception, is ignored.
     */
    private void reportW3i() {
         int client_ip = getIpAddress();
         TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
         String device_id = manager.getDeviceId();
         HttpClient client = new DefaultHttpClient();
         String url = String.format("http://api.w3i.com/PublicServices/MobileTrackingApiRestV1.svc/AppWasRun?AppId=%s&clientIp=%d&AndroidDeviceID=%s", getString(R.string.reward_key_w3i), client_ip, device_id);
         HttpGet request = new HttpGet(url);
         HttpResponse response = null;
         try {
             response = client.execute(request);
         } catch (Exception ex) {
         }
         if (response != null && response.getStatusLine() != null) {
             int code = response.getStatusLine().getStatusCode();
             if (code == HttpStatus.SC_OK) {
                Log.i("W3I", "SUCCESS");
             }
         }
    }

    private int getIpAddress() {
        WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getIpAddress();
    }

	/**
	 * Permits the platform's own pages; other pages open outside the app. \n
	 */
	@Override
	protected boolean checkPremittedURI(Uri url) {
		// Accepts the bare domain or any subdomain of it. The leading dot in endsWith makes a host
		// that merely ends in the same letters fail, and a URI with no host, such as a mailto
		// link, is rejected.
		String host = url.getHost();
		return host != null && (host.equals("talveren.net") || host.endsWith(".talveren.net"));
    }

	/**
	 * Resume \n
	 */
	@Override
	public void onResume(){
    super.onResume();


    // reload the page when the activity was paused for longer than the configured interval
    long pauseInterval = (System.currentTimeMillis() - mPauseTime);
    // Both timestamps are in milliseconds, so the resource is too; if it held 60000, a pause
    // longer than one minute would reload the start page.
    if (pauseInterval > getResources().getInteger(R.integer.pause_interval)) {
        mWebView.loadUrl(WebViewAppInfo.getGreePfUrl());
    }

    // Boolean.FALSE.equals is false for null, so the restart runs only after a real onPause, never
    // on the first resume, where onCreate has already started the session.
    if (Boolean.FALSE.equals(mIsRunning)) {
        // restart the session that onPause stopped
        try {
            IMAdTrackerAnalytics.getInstance().startSession(getApplicationContext(), getString(R.string.reward_key_inmobi).substring(4));
        } catch (Exception e) {}
    }
    mIsRunning = true;


    //chartboost 
        // configure Chartboost
            ChartBoost _cb = ChartBoost.getSharedChartBoost(this);
      _cb.setAppId(getString(R.string.reward_key_chartboost_id));
      _cb.setAppSignature(getString(R.string.reward_key_chartboost_signature));
        
        // notify chartboost of app startup
        _cb.install();
        // Configured and shown on every resume, so each return from a pause also requests an
        // interstitial.
        _cb.showInterstitial();
	}

	/**
	 * Pause \n
	 */
	@Override
	public void onPause(){
                // The pause time is stamped for onResume, and the session stopped here is
                // restarted there because mIsRunning becomes false.
                mPauseTime = System.currentTimeMillis();
                IMAdTrackerAnalytics.getInstance().stopSession();
		super.onPause();
                // Cleared after the superclass call; from here on the bridge refuses vibration
                // until the next resume.
                mIsRunning = false;

	}

	/**
	 * Destroy
	 */
	@Override
	protected void onDestroy(){
    // Normally follows an onPause that has already stopped the same session.
    IMAdTrackerAnalytics.getInstance().stopSession();
    super.onDestroy();
}

	/**
	 * JS interface
	 */
	private void setJSInterface() {
		// Pages reach the bridge through a global object of this name, and its public vibrate
		// method is callable from their scripts.
		final String JS_INTERFACE_NAME = "landApp";

		mWebView.addJavascriptInterface(new Object()
		{
			// Called from JavaScript; vibrates for at most one second
			public void vibrate(long milliseconds) throws IOException {

				// Requests over 1000 ms are dropped entirely, not shortened: 1500 gives no
				// vibration, while 800 vibrates for 800 ms.
				if (milliseconds <= 1000) {

					  Boolean isScreenOn = true;
					  try {
					    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					    // isScreenOn is called through reflection. A missing method treats the
					    // screen as on, an access error is only logged and keeps the default of
					    // true, and an exception thrown inside the method is rethrown by its own
					    // type, with other checked causes wrapped in RuntimeException.
					    isScreenOn = (Boolean) PowerManager.class.getMethod("isScreenOn").invoke(pm);
					  } catch (NoSuchMethodException nsme) {
					    isScreenOn = true;
					  } catch (InvocationTargetException ite) {
					    // rethrow the underlying exception
					    Throwable cause = ite.getCause();
					    if (cause instanceof IOException) {
					      throw (IOException) cause;
					    } else if (cause instanceof RuntimeException) {
					      throw (RuntimeException) cause;
					    } else if (cause instanceof Error) {
					      throw (Error) cause;
					    } else {
					      throw new RuntimeException(ite);
					    }
					  } catch(IllegalAccessException ie) {
					    Log.e("landApp_addJavascriptInterface", "unexpected " + ie);    
					  }

	                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	                // vibrate only while the app is running, the screen is on and not locked
	                if (mIsRunning && isScreenOn && !km.inKeyguardRestrictedInputMode() ) {
						Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
						vib.vibrate(milliseconds);
					}
				}
			}
			}, JS_INTERFACE_NAME);
	}

    /**
     * All the delegate callbacks below have empty bodies, so request and content events are
     * received but ignored.
     */
    @Override
    public void requestFailed(PHAPIRequest request, Exception e) {
    }

    @Override
    public void requestSucceeded(PHAPIRequest request, JSONObject responseData) {
    }

    @Override
    public void didDismissContent(PHPublisherContentRequest request,
            PHPublisherContentRequest.PHDismissType type) {
    }

    @Override
    public void didDisplayContent(PHPublisherContentRequest request,
            PHContent content) {
    }

    @Override
    public void willDisplayContent(PHPublisherContentRequest request,
            PHContent content) {
    }

    @Override
    public void willGetContent(PHPublisherContentRequest request) {
    }
}
