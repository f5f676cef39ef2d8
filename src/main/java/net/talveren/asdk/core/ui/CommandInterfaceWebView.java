/*
 * A WebView with JavaScript enabled from construction. It carries a package-private link to its
 * CommandInterface, which setWebView fills and CommandInterfaceWebViewClient reads; the link stays
 * null until then.
 */
package net.talveren.asdk.core.ui;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web view whose page speaks to its CommandInterface.
 */
public class CommandInterfaceWebView extends WebView {

    CommandInterface mCommandInterface = null;

    public CommandInterfaceWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setCommandInterfaceWebViewClient(CommandInterfaceWebViewClient client) {
        setWebViewClient(client);
    }
}
