/*
 * Routes a status and body to the callback: codes 200 to 299 succeed, e.g. 204, and all others
 * fail, e.g. 304 or 500.
 */
package net.talveren.asdk.core.request;

/**
 * Hands a 2xx answer to the callback's success, anything else to its failure.
 */
public class SnsResponseHandler {

    private OnResponseCallback<String> mCallback;

    public SnsResponseHandler(OnResponseCallback<String> callback) {
        mCallback = callback;
    }

    public void onResponse(int responseCode, String body) {
        if (responseCode >= 200 && responseCode < 300) {
            mCallback.onSuccess(responseCode, body);
        } else {
            mCallback.onFailure(responseCode, body);
        }
    }

    public void onError(Exception e) {
        // Status 0 marks a request that got no answer, with the exception's text in place of a
        // body.
        mCallback.onFailure(0, e.toString());
    }
}
