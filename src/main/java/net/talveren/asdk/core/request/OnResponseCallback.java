package net.talveren.asdk.core.request;

/**
 * Receives the outcome of a GreeRequest.
 */
public interface OnResponseCallback<T> {
    /** A 2xx answer, with its status and converted body. */
    void onSuccess(int responseCode, T response);

    /** Any other answer, with its status and body; status 0 with the error when there was no answer. */
    void onFailure(int responseCode, String response);
}
