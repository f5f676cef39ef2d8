/*
 * Robolectric tests of AppRedeemSDK's engagement request. A device id is set on the shadowed
 * TelephonyManager, a LoopbackServer is set up with status 200 and an empty body, and the captured
 * request's query is checked against MD5 signatures computed here. Signatures are uppercase MD5 of
 * the device id plus SECRET, and the action signature also includes the action id.
 */
package jp.talveren.android.pf.greeapp53188;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRedeemSDKTest {
    private static final String SECRET = "1808457";

    private static String md5Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // %032x pads with leading zeros, so a digest below 2^124 still comes out as 32 lowercase
        // hex digits, the form the SDK's md5 must also return.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private Uri registerEngagement(String deviceId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId(deviceId);
        // try-with-resources closes the server after each call, even when an assertion fails.
        try (LoopbackServer server = new LoopbackServer(200, "")) {
            AppRedeemSDK.initialize(app);
            AppRedeemSDK.registerEngagement(0);
            Uri request = Uri.parse(server.await("http://d1.appredeem.com/redeem_android.php?")
                    .getRequestURI().toString());
            // The app id is the lowercase MD5 of the package name, unlike the uppercase signatures
            // checked in the tests.
            assertEquals(md5Hex(app.getPackageName()), request.getQueryParameter("appid"));
            assertEquals("0", request.getQueryParameter("actionid"));
            return request;
        }
    }

    @Test
    public void engagementIsSignedWithTheDeviceIdAndSecret() throws Exception {
        Uri request = registerEngagement("358240051111110");
        assertEquals("358240051111110", request.getQueryParameter("uuid"));
        // k signs the uuid alone; actionidk signs the uuid, the action id 0 and the secret,
        // concatenated in that order.
        assertEquals(md5Hex("358240051111110" + SECRET).toUpperCase(), request.getQueryParameter("k"));
        assertEquals(md5Hex("358240051111110" + "0" + SECRET).toUpperCase(),
                request.getQueryParameter("actionidk"));
    }

    @Test
    public void engagementWithoutADeviceIdIsSignedAsNa() throws Exception {
        // A missing device id must be sent as na and signed with na in its place.
        Uri request = registerEngagement(null);
        assertEquals("na", request.getQueryParameter("uuid"));
        assertEquals(md5Hex("na" + SECRET).toUpperCase(), request.getQueryParameter("k"));
    }

    @Test
    public void md5PadsToThirtyTwoHexDigits() {
        // The expected digest starts with a zero digit, which only the padding keeps.
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", AppRedeemSDK.md5("27"));
    }
}
