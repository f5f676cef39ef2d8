/*
 * Handles the install-referrer broadcast by passing it to the ad-tracker receiver from the
 * imported SDK, then starting two independent background GET requests. The first sends the
 * referrer extra, package name, telephony device id and ANDROID_ID, each URL-encoded, with "0" or
 * "" used for values that are missing or throw. The second sends a string resource and ANDROID_ID.
 * Neither result reaches the broadcast; success is only logged on HTTP 200.
 */
package jp.talveren.android.pf.greeapp53188;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.inmobi.adtracker.androidsdk.IMAdTrackerInstallRefererReciever;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Created for each broadcast and called synchronously, before either thread starts.
		IMAdTrackerInstallRefererReciever imadTrackerReceiver = new IMAdTrackerInstallRefererReciever();
		imadTrackerReceiver.onReceive(context, intent);
		
		reportMdotm(context, intent);
		sendMotiveRequest(context);
	}
	
	private void reportMdotm(final Context context, final Intent intent) {
		
		// A separate thread keeps the network call off the thread that delivers the broadcast.
		Thread th = new Thread(new Runnable() {
			public void run() {
				
				String device_id = "0";
				try{
					// IMEI番号とかとれる。
					TelephonyManager manager   = ( TelephonyManager )context.getSystemService( Context.TELEPHONY_SERVICE );
					device_id = manager.getDeviceId(); 
					// A null id and any exception both leave "0", so URLEncoder.encode never
					// receives null.
					if(device_id == null)  device_id = "0";
	
				}catch (Exception e) {}
				
		
				String referrer=intent.getStringExtra("referrer");
				if(referrer == null)  referrer = "";
				
				String android_id;
				
				try{
					android_id = Settings.Secure.getString(
							context.getContentResolver(), 
							Settings.Secure.ANDROID_ID);
					if(android_id == null)  android_id = "0";
				}catch (Exception e) {
					android_id = "0";
				}

				String app_id = context.getPackageName();
				
				HttpClient client=new DefaultHttpClient();
				String url=String.format("http://ads.mdotm.com/ads/receiver.php?referrer=%s&package=%s&deviceid=%s&androidid=%s", 
						URLEncoder.encode(referrer), 
						URLEncoder.encode(app_id), 
						URLEncoder.encode(device_id), 
						URLEncoder.encode(android_id));
				HttpGet request=new HttpGet(url);
				
				HttpResponse response = null;
				try {
					response=client.execute(request);
				} catch (Exception e) { e.printStackTrace(); }
				
				if(response!=null&&response.getStatusLine()!=null){
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						Log.i("mdotm", "SUCCESS");
					}
				}
				
			}
		});
		th.start();
		
	}
	
	
	private void sendMotiveRequest(final Context context) {
		Thread th = new Thread(new Runnable() {
			public void run() {
				String key = Settings.Secure.getString(context.getContentResolver(), 
						Settings.Secure.ANDROID_ID);
				// Without an ANDROID_ID, nothing is sent.
				if(key==null) return;
				
				// The same ANDROID_ID fills both t and k. Unlike the first request, these values
				// are inserted without URL encoding.
				String url=String.format("http://traktum.com/p.ashx?o=%s&t=%s&k=%s", 
						context.getString(R.string.reward_key_motive), 
						key, 
						key);
				Log.i("Motive", url);
				HttpClient client=new DefaultHttpClient();
				HttpGet request=new HttpGet(url);
				HttpResponse response = null;
				try {
					response=client.execute(request);
				} catch (Exception e) { 
					Log.i("Motive", "Exception"+e);
				}
				
				if(response!=null&&response.getStatusLine()!=null){
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						Log.i("Motive", "SUCCESS");
					}
				}
				
			}
		});
		th.start();
	}

}
