/*
 * Base for views that host a page speaking to a CommandInterface. Subclasses create the web view
 * in initializeImpl and attach it to the shared CommandInterface, while initialize adds a loading
 * indicator, sets the base URL and optionally loads it. Navigation then goes through the
 * CommandInterface, and destroy tears the web view down.
 */
package net.talveren.asdk.core.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import net.talveren.asdk.core.ui.CommandInterface;

import org.json.JSONObject;

/**
 * A view that shows a page speaking to a CommandInterface, with a loading indicator above it.
 */
public abstract class CommandInterfaceView extends LinearLayout {

    /**
     * Created with the view, so listeners can be added before initialize; it has no web view until
     * initializeImpl calls setWebView.
     */
    protected CommandInterface mCommandInterface = new CommandInterface();

    private ProgressBar mLoadingIndicator = null;

    public CommandInterfaceView(Context context) {
        super(context);
    }

    public CommandInterfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract WebView getWebView();

    public abstract void setPullToRefreshEnabled(boolean enable);

    public abstract void reloadLocal();

    /** Creates the web view and hands it to the CommandInterface. */
    protected abstract void initializeImpl(Context context);

    /**
     * Creates the views; loads the base URL when isLoadBaseUrl.
     */
    public void initialize(boolean isLoadBaseUrl, String baseUrl) {
        // The indicator is created here, not in a constructor, so showLoadingIndicator and
        // hideLoadingIndicator need initialize to have run first.
        mLoadingIndicator = new ProgressBar(getContext());
        mLoadingIndicator.setVisibility(GONE);
        addView(mLoadingIndicator, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Must attach a web view to mCommandInterface, because the loadUrl below calls straight
        // through to it.
        initializeImpl(getContext());
        // Set whether or not it is loaded, since loadView later builds its URLs from this base.
        mCommandInterface.setBaseUrl(baseUrl);
        if (isLoadBaseUrl) {
            mCommandInterface.loadUrl(baseUrl);
        }
    }

    public CommandInterface getCommandInterface() {
        return mCommandInterface;
    }

    public void loadView(String view, JSONObject params) {
        mCommandInterface.loadView(view, params);
    }

    public void showLoadingIndicator() {
        mLoadingIndicator.setVisibility(VISIBLE);
    }

    public void hideLoadingIndicator() {
        mLoadingIndicator.setVisibility(GONE);
    }

    public void destroy() {
        getWebView().destroy();
    }
}
