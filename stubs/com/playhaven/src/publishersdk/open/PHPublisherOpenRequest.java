// Stand-in for PlayHaven's SDK, which is not rebuilt here: the /open request.
package com.playhaven.src.publishersdk.open;

import android.content.Context;

import com.playhaven.src.common.PHAPIRequest;

public class PHPublisherOpenRequest extends PHAPIRequest {

    /**
     * The context is ignored, while the real request keeps it.
     */
    public PHPublisherOpenRequest(Context context) {
    }
}
