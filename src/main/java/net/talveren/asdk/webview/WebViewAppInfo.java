/*
 * Builds the platform page URL by appending the applicationId setting, which
 * GreePlatform.initialize must have loaded into CoreData.
 */
package net.talveren.asdk.webview;

import net.talveren.asdk.core.util.CoreData;

public class WebViewAppInfo {

    /** The application's page on the platform. */
    public static String getGreePfUrl() {
        return "http://pf.talveren.net/" + CoreData.get("applicationId");
    }
}
