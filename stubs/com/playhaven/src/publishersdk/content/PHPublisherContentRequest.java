// Stand-in for PlayHaven's SDK, which is not rebuilt here: the content request's delegate types.
package com.playhaven.src.publishersdk.content;

import com.playhaven.src.common.PHAPIRequest;

import org.json.JSONObject;

public class PHPublisherContentRequest extends PHAPIRequest {

    public enum PHDismissType { ContentUnitTriggered, CloseButtonTriggered, ApplicationTriggered }

    public interface PHPublisherContentRequestDelegate {
        void requestFailed(PHAPIRequest request, Exception e);

        void requestSucceeded(PHAPIRequest request, JSONObject response);

        void didDismissContent(PHPublisherContentRequest request, PHDismissType type);

        void didDisplayContent(PHPublisherContentRequest request, PHContent content);

        void willDisplayContent(PHPublisherContentRequest request, PHContent content);

        void willGetContent(PHPublisherContentRequest request);
    }
}
