/*
 * Supplies a CommandInterfaceView backed by a single full-size CommandInterfaceWebView, with pull
 * to refresh disabled. initializeImpl creates the web view and registers it with the inherited
 * mCommandInterface. getWebView, load and reloadLocal all rely on that registration.
 */
package net.talveren.asdk.core.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.talveren.asdk.core.ui.CommandInterfaceWebView;
import net.talveren.asdk.core.ui.CommandInterfaceWebViewClient;

public class SimpleContentView extends CommandInterfaceView {

    public SimpleContentView(Context context) {
        super(context);
    }

    public SimpleContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Get CommandInterfaceWebView instance
     *
     * @return CommandInterfaceWebView instance
     */
    @Override
    public CommandInterfaceWebView getWebView() {
        // The cast holds because initializeImpl is where the web view is registered, and it always
        // registers a CommandInterfaceWebView.
        return (CommandInterfaceWebView) mCommandInterface.getWebView();
    }

    /**
     * SimpleContentView does not support pull to refresh feature.
     * <code>setPullToRefreshEnabled</code> method is ignored.
     */
    @Override
    public void setPullToRefreshEnabled(boolean enable) {
        // do nothing
    }

    /**
     * Initialize webview
     */
    public void initialize(String baseUrl) {
        // Passes true as the first argument of the inherited initialize together with the caller's
        // base URL.
        super.initialize(true, baseUrl);
    }

    /**
     * Initialize view
     *
     * @param context
     */
    @Override
    protected void initializeImpl(Context context) {
        CommandInterfaceWebView webView = new CommandInterfaceWebView(context);
        // FILL_PARENT in both directions makes the web view take up the whole content area.
        addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // The client must be attached before the view is handed to mCommandInterface, so page
        // events go through it from the start.
        webView.setCommandInterfaceWebViewClient(
                new CommandInterfaceWebViewClient(context));
        mCommandInterface.setWebView(webView);
    }

    @Override
    public void reloadLocal() {
        // Delegates to the command interface instead of the base class reload, since this view has
        // only the one web page.
        mCommandInterface.reload();
    }

    public void load(String url) {
        mCommandInterface.loadUrl(url);
    }

}
