/*
 * Tests of Mood and Url from the connect package. Mood.getInfo is checked against a LoopbackServer
 * reached through the proxy setting: it sends a GET with a JSON content type and reports success,
 * an HTTP error, or code 0 when no connection is made. The test reads the outcome right after the
 * call, so the callback must run before getInfo returns. Url maps a development mode and a name to
 * connect and SNS hosts, and builds SNS page links from user and item ids.
 */
package net.talveren.asdk.core.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpExchange;

import jp.talveren.android.pf.greeapp53188.LoopbackServer;

import net.talveren.asdk.core.request.OnResponseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /** Keeps what the callback was given, as "success 200 body" or "failure 404 body". */
    private static class Outcome implements OnResponseCallback<String> {
        /**
         * Stays null until a callback runs, so a null in an assertion means neither callback was
         * called.
         */
        String value = null;

        public void onSuccess(int responseCode, String response) {
            value = "success " + responseCode + " " + response;
        }

        public void onFailure(int responseCode, String response) {
            // Code 0 means no answer at all, so there is no body to show. A refused connection
            // yields "failure 0".
            value = "failure " + responseCode + (responseCode == 0 ? "" : " " + response);
        }
    }

    @Test
    public void moodInfoIsReadFromTheConnectServer() throws Exception {
        try (LoopbackServer server = new LoopbackServer(200, "{\"entry\":{\"text\":\"fine\"}}")) {
            Outcome outcome = new Outcome();
            new Mood(new Url()).getInfo("1001", "m7", outcome);
            assertEquals("success 200 {\"entry\":{\"text\":\"fine\"}}", outcome.value);
            // The request is already recorded by now, so await returns at once instead of waiting.
            HttpExchange request = server.await("http://connect.talveren.net/api/rest/mood/entries/1001/m7");
            assertNotNull(request);
            assertEquals("GET", request.getRequestMethod());
            assertEquals("application/json", request.getRequestHeaders().getFirst("Content-Type"));
        }
    }

    @Test
    public void moodInfoFailsOnAnErrorAnswerOrNoAnswer() throws Exception {
        try (LoopbackServer server = new LoopbackServer(404, "not found")) {
            Outcome outcome = new Outcome();
            new Mood(new Url()).getInfo("1001", "m7", outcome);
            assertEquals("failure 404 not found", outcome.value);
        }
        LoopbackServer.proxyToClosedPort();
        Outcome outcome = new Outcome();
        new Mood(new Url()).getInfo("1001", "m7", outcome);
        // With the proxy at a closed port, the connection is refused and the callback gets code 0.
        assertEquals("failure 0", outcome.value);
    }

    @Test
    public void addressesFollowTheDevelopmentMode() {
        // Each row holds a mode, the expected connect host and the expected SNS host. The name "x"
        // fills the host names that carry one. A null mode gives the same hosts as "sandbox".
        String[][] modes = {
            {"develop", "http://connect-dev-x.dev.talveren.jp", "http://sns-dev-x.dev.gree-dev.net"},
            {"developSandbox", "http://connect-sb-dev-x.dev.talveren.net", "http://sns-sb-dev-x.dev.talveren.net"},
            {"stagingSandbox", "http://connect-sb-x.talveren.net", "http://sns-sb-x.talveren.net"},
            {"staging", "http://connect-x.talveren.net", "http://sns-x.talveren.net"},
            {"sandbox", "http://connect-sb.talveren.net", "http://sns-sb.talveren.net"},
            {null, "http://connect-sb.talveren.net", "http://sns-sb.talveren.net"},
            {"production", "http://connect.talveren.net", "http://sns.talveren.net"},
        };
        for (String[] mode : modes) {
            Url url = new Url(mode[0], "x");
            assertEquals(mode[1], url.getConnectUrl());
            assertEquals(mode[2], url.getSnsUrl());
        }
        // the application's own settings
        Url url = new Url();
        // The no-argument Url reads the application's own settings, which select production hosts
        // here.
        assertEquals("http://connect.talveren.net", url.getConnectUrl());
        // In photo links the urn puts the photo id first (p9_1001), while mood links put the user
        // id first (1001_m7). The edit link passes both ids as named parameters.
        assertEquals("http://sns.talveren.net/#view=stream_permalink&urn=urn:gree:photo:p9_1001",
                url.getPhotoUrl("1001", "p9"));
        assertEquals("http://sns.talveren.net/#view=photoalbum_editphoto&owner_id=1001&photo_id=p9",
                url.getPhotoEditUrl("1001", "p9"));
        assertEquals("http://sns.talveren.net/#view=stream_permalink&urn=mood:md:1001_m7",
                url.getMoodUrl("1001", "m7"));
    }
}
