/*
 * Hosts the application's platform page in a web view. onCreate builds a vertical layout, loads
 * the page from WebViewAppInfo and routes every link through checkPremittedURI. Subclasses can add
 * a navigation bar below the page with initNavigationButtonManager and override checkPremittedURI
 * to change which links stay inside.
 */
package net.talveren.asdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import net.talveren.asdk.core.RR;

/**
 * Shows the application's platform page in a web view.
 */
public class WebViewAppActivity extends Activity {

    protected WebView mWebView = null;

    private LinearLayout mRootLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = new LinearLayout(this);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Permitted links load here; any other link goes to whichever application handles
                // ACTION_VIEW for it.
                if (checkPremittedURI(Uri.parse(url))) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Always true, because the permitted case already called loadUrl itself and the
                // other case leaves the page where it is.
                return true;
            }
        });
        // Height 0 with weight 1 gives the web view all the space a later-added navigation bar
        // does not need.
        mRootLayout.addView(mWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
        setContentView(mRootLayout);
        mWebView.loadUrl(WebViewAppInfo.getGreePfUrl());
    }

    /**
     * Puts the navigation bar of the given layout under the web view; its back, forward
     * and reload buttons drive the web view.
     */
    protected void initNavigationButtonManager(int layoutId) {
        // Inflating against the root without attaching gives the bar the root's layout parameters;
        // the explicit addView then places it after the web view, at the bottom.
        View bar = getLayoutInflater().inflate(layoutId, mRootLayout, false);
        mRootLayout.addView(bar);
        // The layout must contain views with these three ids, since each lookup's result is used
        // directly.
        bar.findViewById(RR.id("navigation_back_button")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mWebView.goBack();
            }
        });
        bar.findViewById(RR.id("navigation_forward_button")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mWebView.goForward();
            }
        });
        bar.findViewById(RR.id("navigation_reload_button")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mWebView.reload();
            }
        });
    }

    /**
     * Whether a link loads in the web view; other links go to another application.
     * By default only the platform page's host is permitted.
     */
    protected boolean checkPremittedURI(Uri uri) {
        // Only the host is compared, so scheme, port and path don't matter: any link to the
        // platform page's host stays in the web view.
        return Uri.parse(WebViewAppInfo.getGreePfUrl()).getHost().equals(uri.getHost());
    }
}
