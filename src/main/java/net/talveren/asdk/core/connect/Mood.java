/*
 * Fetches mood entry data from the REST connect server. The constructor fixes the base endpoint
 * once from Url.getConnectUrl(). getInfo then appends the owner and resource path and sends a
 * synchronous JSON request whose string body reaches the caller's callback through
 * SnsResponseHandler.
 */
package net.talveren.asdk.core.connect;

import java.util.HashMap;
import java.util.Map;

import net.talveren.asdk.core.request.GreeRequest;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.request.SnsResponseHandler;
import net.talveren.asdk.core.request.StringConverter;
import net.talveren.asdk.core.request.helper.MethodHelper;

public class Mood {

    /**
     * Base endpoint ending in a slash, so getInfo can append the owner id directly.
     */
    private String mMoodUrl = null;

    public Mood(Url urlClass) {
        StringBuilder builder = new StringBuilder(urlClass.getConnectUrl());
        builder.append("/api/rest/mood/entries/");
        mMoodUrl = builder.toString();
    }

    public void getInfo(String ownerId, String resource, OnResponseCallback<String> callback) {
        StringBuilder sb = new StringBuilder(mMoodUrl);
        // For example, ownerId "12" and resource "34" give the base plus "12/34"; a null argument
        // is appended as the text "null".
        sb.append(ownerId).append('/').append(resource);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        StringConverter converter = new StringConverter();
        SnsResponseHandler handler = new SnsResponseHandler(callback);
        GreeRequest request = new GreeRequest(sb.toString(), MethodHelper.parseInt(0));
        // sync(true) is set on the request, and the response goes through StringConverter before
        // the handler passes it to the callback.
        request.entity(null).header(header).sync(true).request(converter, handler);
    }

}
