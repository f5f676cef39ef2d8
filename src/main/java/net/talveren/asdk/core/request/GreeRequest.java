/*
 * Builds and sends one HTTP request: the fluent setters fill in body, headers and threading,
 * request runs execute either inline or on a new thread, and execute hands the status and body
 * text to a SnsResponseHandler. Callbacks therefore arrive on whichever thread ran execute.
 */
package net.talveren.asdk.core.request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * An HTTP request to the platform's servers.
 */
public class GreeRequest {

    private String mUrl;
    private String mMethod;
    private String mEntity = null;
    private Map<String, String> mHeader = null;
    private boolean mSync = false;

    public GreeRequest(String url, String method) {
        mUrl = url;
        mMethod = method;
    }

    public GreeRequest entity(String entity) {
        mEntity = entity;
        return this;
    }

    public GreeRequest header(Map<String, String> header) {
        mHeader = header;
        return this;
    }

    /** true: runs in the caller's thread; false: in a thread of its own. */
    public GreeRequest sync(boolean sync) {
        mSync = sync;
        return this;
    }

    public void request(final StringConverter converter, final SnsResponseHandler handler) {
        Runnable task = new Runnable() {
            public void run() {
                execute(converter, handler);
            }
        };
        // In sync mode the call returns only after the handler has been called.
        if (mSync) {
            task.run();
        } else {
            new Thread(task).start();
        }
    }

    private void execute(StringConverter converter, SnsResponseHandler handler) {
        HttpURLConnection conn = null;
        try {
            // Method and headers must be set before the output or response is requested, because
            // those calls open the connection.
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setRequestMethod(mMethod);
            if (mHeader != null) {
                for (Map.Entry<String, String> entry : mHeader.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (mEntity != null) {
                // Only a non-null entity produces a request body, sent as UTF-8 bytes.
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(mEntity.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream, which may be null; a
            // null stream yields an empty body. Example: a 404 with a JSON body reaches the
            // handler as (404, that JSON) and ends in onFailure.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            handler.onResponse(status, in == null ? "" : converter.convert(in));
        } catch (IOException e) {
            handler.onError(e);
        } finally {
            // conn stays null when the URL or openConnection fails, so disconnect runs only on an
            // opened connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
