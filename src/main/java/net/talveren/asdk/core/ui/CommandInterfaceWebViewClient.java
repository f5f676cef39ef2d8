/*
 * Intercepts navigations in a CommandInterfaceWebView so its CommandInterface can consume command
 * URLs; the context argument is not used.
 */
package net.talveren.asdk.core.ui;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the page's command URLs to the web view's CommandInterface; other URLs load.
 */
public class CommandInterfaceWebViewClient extends WebViewClient {

    public CommandInterfaceWebViewClient(Context context) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The cast requires this client to be installed only on a CommandInterfaceWebView.
        CommandInterface commandInterface = ((CommandInterfaceWebView) view).mCommandInterface;
        // With no attached interface this returns false, so the WebView loads the URL itself.
        return commandInterface != null && commandInterface.handleCommand(url);
    }
}
