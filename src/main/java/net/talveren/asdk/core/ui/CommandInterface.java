/*
 * Bridges a page and native listeners: CommandInterfaceWebViewClient passes each navigation URL to
 * handleCommand, which splits greejs URLs into a command name and a JSON object and dispatches
 * them to every registered listener. In the other direction, loadUrl, loadView and executeCallback
 * drive the attached web view. setWebView must be called before any loading, since mWebView starts
 * null.
 */
package net.talveren.asdk.core.ui;

import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talveren.asdk.core.GLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between a page and the application: the page loads
 * <code>greejs://&lt;command&gt;?&lt;URL-encoded JSON parameters&gt;</code>,
 * and the listeners get the command.
 */
public class CommandInterface {
    private static final String LOG_TAG = "CommandInterface";
    private static final String SCHEME = "greejs://";

    private CommandInterfaceWebView mWebView = null;
    private String mBaseUrl = null;
    private List<OnCommandListenerAdapter> mListeners = new ArrayList<OnCommandListenerAdapter>();

    /**
     * Receives the page's commands; each method does nothing unless overridden.
     */
    public static class OnCommandListenerAdapter {
        public void onShowInputView(CommandInterface commandInterface, JSONObject params) {
        }

        public void onInputSuccess(CommandInterface commandInterface, JSONObject params) {
        }

        public void onInputFailure(CommandInterface commandInterface, JSONObject params) {
        }
    }

    public void setWebView(CommandInterfaceWebView webView) {
        mWebView = webView;
        // The back-reference lets the web view client find this interface from the view it is
        // given.
        webView.mCommandInterface = this;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void addOnCommandListener(OnCommandListenerAdapter listener) {
        mListeners.add(listener);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void reload() {
        mWebView.reload();
    }

    /**
     * Runs the page's JavaScript callback with the result and the command's parameters.
     */
    public void executeCallback(String callbackId, JSONObject result, JSONObject params) {
        // result and params are spliced in as their JSON text. Example: callbackId cb, result
        // {"ok":true} and empty params give javascript:cb({"ok":true},{}).
        loadUrl("javascript:" + callbackId + "(" + result + "," + params + ")");
    }

    /**
     * Loads the named view of the base URL, with each other parameter as &amp;key=value.
     */
    public void loadView(String view, JSONObject params) {
        // Example: base B, view top and params {"view":"top","id":5} give B/#view=top&id=5. The
        // view key is skipped because it already sits in the fragment, and other keys follow
        // JSONObject's iteration order.
        StringBuilder url = new StringBuilder(mBaseUrl).append("/#view=").append(view);
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("view")) {
                url.append('&').append(key).append('=').append(params.opt(key));
            }
        }
        loadUrl(url.toString());
    }

    /**
     * Hands a command URL to the listeners.
     *
     * @return false when the URL is no command, and loads as it is
     */
    boolean handleCommand(String url) {
        if (!url.startsWith(SCHEME)) {
            return false;
        }
        String command = url.substring(SCHEME.length());
        JSONObject params = new JSONObject();
        int index = command.indexOf('?');
        if (index >= 0) {
            try {
                params = new JSONObject(URLDecoder.decode(command.substring(index + 1), "UTF-8"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
                // Malformed parameters are logged and the URL still counts as handled, so the page
                // does not navigate to it and no listener hears of it.
                return true;
            } catch (UnsupportedEncodingException e) {
                GLog.printStackTrace(LOG_TAG, e);
                return true;
            }
            command = command.substring(0, index);
        }
        // Every listener gets the command in the order added; an unknown command reaches none but
        // still counts as handled.
        for (OnCommandListenerAdapter listener : mListeners) {
            if (command.equals("showInput")) {
                listener.onShowInputView(this, params);
            } else if (command.equals("inputSuccess")) {
                listener.onInputSuccess(this, params);
            } else if (command.equals("inputFailure")) {
                listener.onInputFailure(this, params);
            }
        }
        return true;
    }
}
