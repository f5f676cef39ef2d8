/*
 * Reports engagement actions to a remote redeem endpoint. initialize must run first: it stores the
 * context and reads the telephony device id, falling back to "na" when that id is missing or
 * empty. It also precomputes APP_ID as the MD5 of the package name and HASHED_ID_SECRET from the
 * id and a fixed integer. registerEngagement reads those static fields on a background thread,
 * adds a per-action MD5 of id, action id and the same integer, and sends one GET request whose
 * only checked outcome is a log line on HTTP 200.
 */
package jp.talveren.android.pf.greeapp53188;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppRedeemSDK {

	// アプリID
	private static String APP_ID;
	
	// SDKのバージョン
	private static String SDK_VERSION = "2";
	// UUID + Secret のハッシュ値
	private static String HASHED_ID_SECRET;
	
	private static String UUID;

	// コンテキスト
	private static Context context;
	
	/**
	 * 初期化
	 * context
	 */
	public static void initialize(Context ctx) {
		context = ctx;
		
		TelephonyManager tmgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tmgr!=null){
			UUID = tmgr.getDeviceId();
		}

		// A missing telephony service and a null or empty id both end here, so UUID is never null
		// after initialize and the hashes below always have input.
		if(UUID == null || UUID.isEmpty()){
			UUID = "na";
		}

		ApplicationInfo ai = null;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 各値を設定
		APP_ID = md5(ai.packageName);
		// This runs after UUID is settled because the hash reads the static field, not a
		// parameter.
		HASHED_ID_SECRET = hashedUUIDandAppSecret();
	}
	
	/**
	 * エンゲージメント
	 */
	public static void registerEngagement(final int actionId) {

		Thread th = new Thread(new Runnable(){
			public void run() {

				// md5 returns lower-case hex, and both keys are upper-cased only here, so the
				// server receives 32 upper-case hex digits for each key.
				String urlStr = "http://d1.appredeem.com/redeem_android.php?" + "uuid=" + UUID
						 + "&v=" + SDK_VERSION + "&appid=" + APP_ID
						 + "&k=" + HASHED_ID_SECRET.toUpperCase()
						+ "&actionid=" + actionId
						+ "&actionidk=" + hashedActionIdAndSecret(actionId).toUpperCase();

				// リクエスト
				HttpClient hc = new DefaultHttpClient();
				HttpGet request = new HttpGet(urlStr);
				
				HttpResponse rp = null;
				
				try {
					rp = hc.execute(request);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// A null response means execute threw. Failures and non-200 statuses are dropped
				// without a retry.
				if( rp != null ){
					if( rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						Log.i("AppRedeem", "Engagement Registered");
					}
				}
			}
		});
		th.start();
	}
	
	// UUID + Secret をmd5ハッシュ化した組み合わせた値を返す
	private static String hashedUUIDandAppSecret() {
		int appSecret = 1808457;

		// The integer is appended as decimal text directly after the device id, with no separator.
		String idAndSecret = UUID + appSecret;

		return md5(idAndSecret);

	}

	// UUID + AcctionId + Secret をmd5ハッシュ化した組み合わせた値を返す
	private static String hashedActionIdAndSecret(int actionId) {
		
		int appSecret = 1808457;
		// Order matters for the digest: id, then action id, then the integer, all as text. For
		// action 5 on id "na", the input begins "na5" and is followed by the integer's digits.
		String idAndSecret = UUID + actionId + appSecret;

		return md5(idAndSecret);

	}
	
	/*  md5ハッシュにハッシュ化する  */
	public static String md5(String str){
		MessageDigest md;
		String md5 = "";
		try {
			md = MessageDigest.getInstance("MD5");

			md.update(str.getBytes(), 0, str.length());

			// Signum 1 makes the digest a positive number. toString(16) drops leading zero
			// nibbles, and the loop below restores them so a successful hash is always 32
			// characters.
			md5 = new BigInteger(1, md.digest()).toString(16);
			// 32文字になるまで0を頭につける
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// If MD5 is unavailable, the initial value is returned instead of an exception.
		return md5;
	}

}
