/*
 * Shows a single web page in a SimpleContentView and handles the page's text-input commands.
 * onCreate hides the navigation bar's menu and notification items, wires the close button to
 * finish, registers the command listener and loads the intent's "url" extra. A showInput command
 * opens PostingActivity or PostingMultipleActivity for result. onActivityResult sends the entered
 * title and text back to the page callback and shows a loading indicator. A later success or
 * failure command hides the indicator; on failure the posting screen reopens with the error and
 * the last entry. The three m* input fields carry that round's state between the callbacks.
 */
package net.talveren.asdk.core.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.RR;
import net.talveren.asdk.core.connect.Url;
import net.talveren.asdk.core.ui.CommandInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for situation where SDK use only commandInterface.
 */
public class SimpleViewActivity extends Activity {
    private static final String LOG_TAG = "SimpleViewActivity";

    /**
     * Set in onCreate and nulled in onDestroy, so every later use checks for null.
     */
    private SimpleContentView mContentView = null;
    private CommandInterface.OnCommandListenerAdapter mCommandListener = new SimpleContentViewCommandListener();
    /**
     * A Handler built with no looper binds to the thread constructing the activity, which is where
     * hideLoadingIndicator's runnables run.
     */
    private Handler mUiThreadHandler = new Handler();

    /**
     * Set from whether the returned result had a title, and read only by onInputFailure to pick
     * which posting screen to reopen.
     */
    private boolean mIsMultiplePosting = false;
    /**
     * The showInput params for the round in progress; non-null means a round is active. Success
     * clears it; failure keeps it for the retry.
     */
    private JSONObject mTextInputParams = null;
    /**
     * The title and text last sent to the page, used by onInputFailure to refill the reopened
     * form.
     */
    private JSONObject mTextInputResult = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RR.layout("gree_simple_view"));
        DashboardNavigationBar navBar =
                (DashboardNavigationBar) findViewById(RR.id("gree_simple_view_navigationbar"));
        ToggleButton universalMenuButton =
                (ToggleButton) navBar.findViewById(RR.id("gree_universal_menu_button"));
        // The menu, notification and count views are hidden because this screen offers only the
        // close button.
        universalMenuButton.setVisibility(View.GONE);
        Button universalMenuNotification =
                (Button) navBar.findViewById(RR.id("gree_u_notification"));
        universalMenuNotification.setVisibility(View.GONE);
        TextView notificationCount =
                (TextView) navBar.findViewById(RR.id("gree_notificationCount"));
        notificationCount.setVisibility(View.GONE);
        Button universalMenuCloseButton =
                (Button) navBar.findViewById(RR.id("gree_u_close"));
        universalMenuCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mContentView =
                (SimpleContentView) findViewById(RR.id("gree_content_view"));
        CommandInterface ci = mContentView.getCommandInterface();
        // The listener is registered before the page is initialized or loaded.
        ci.addOnCommandListener(mCommandListener);
        // The base URL is the SNS host from a Url built from CoreData settings.
        mContentView.initialize(new Url().getSnsUrl());
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");
            // A missing or empty "url" extra leaves the view initialized but with no page loaded.
            if (url != null && url.length() > 0) {
                mContentView.load(url);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContentView != null) {
            mContentView.destroy();
            mContentView = null;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled input screen is ignored, and mTextInputParams stays set.
        if (resultCode != RESULT_OK) {
            return;
        }
        // This request code matches the one both listener methods pass to startActivityForResult.
        if (requestCode == RR.integer("gree_request_show_text_input_view")
                && data.getStringExtra("callbackId") != null) {
            try {
                // A result without text sends nothing back to the page.
                if (data.getStringExtra("text") != null) {
                    String callbackId = data.getStringExtra("callbackId");
                    JSONObject jsonParams = new JSONObject();
                    // JSONObject.put with a null value removes the key, so a null title yields
                    // JSON holding only "text".
                    jsonParams.put("title", data.getStringExtra("title"));
                    jsonParams.put("text", data.getStringExtra("text"));

                    String title = data.getStringExtra("title");
                    // A non-null title marks a multi-field post, so a later failure reopens
                    // PostingMultipleActivity.
                    mIsMultiplePosting = title != null;
                    // Outside an active showInput round the result is dropped, although
                    // mIsMultiplePosting has already been updated.
                    if (mTextInputParams != null) {
                        CommandInterface ci = mContentView.getCommandInterface();
                        // Calls the page callback named by callbackId with the entered values and
                        // the original showInput params.
                        ci.executeCallback(callbackId, jsonParams, mTextInputParams);
                        mTextInputResult = jsonParams;
                        // The indicator stays up until onInputSuccess or onInputFailure hides it.
                        showLoadingIndicator();
                    }
                }
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
        }
    }

    private void showLoadingIndicator() {
        if (mContentView != null) {
            mContentView.showLoadingIndicator();
        }
    }
    /**
     * Posts to the handler so the view call runs on the handler's thread whatever thread delivers
     * the callback; the null check runs when the runnable executes.
     */
    private void hideLoadingIndicator() {
        mUiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mContentView != null) {
                    mContentView.hideLoadingIndicator();
                }
            }
        });
    }

    /**
     * Receives page commands for the text-input round and shares the activity's m* input fields.
     */
    private class SimpleContentViewCommandListener extends
            CommandInterface.OnCommandListenerAdapter {
        /**
         * This callback is from showInput Command.
         * Post dialog is displayed.
         *
         * @param commandInterface CommandInterface instance
         * @param params JSONObject parameters.
         *        <ul>
         *          <li>type : input type (If this value is form, use PostingMultipleActivity)</li>
         *          <li>title : title string</li>
         *          <li>placeholder : placeholder string</li>
         *          <li>button : caption of button</li>
         *          <li>titlelabel : label of title form</li>
         *          <li>singleline : whether if title is singleline or not</li>
         *          <li>useEmoji : whether if emoji character is available or not</li>
         *          <li>usePhoto: whether if choose photo is available or not</li>
         *        </ul>
         */
        @Override
        public void onShowInputView(CommandInterface commandInterface, JSONObject params) {
            GLog.d("params", params.toString());
            Intent intent;
            try {
                // A "type" of "form" opens PostingMultipleActivity; any other type, or a missing
                // one (getString throws), opens PostingActivity.
                if (params.getString("type").equals("form")) {
                    intent = new Intent(SimpleViewActivity.this, PostingMultipleActivity.class);
                } else {
                    intent = new Intent(SimpleViewActivity.this, PostingActivity.class);
                }
            } catch (JSONException e) {
                intent = new Intent(SimpleViewActivity.this, PostingActivity.class);
                GLog.printStackTrace(LOG_TAG, e);
            }
            // Each key sits in its own try block, so a missing key only leaves out that extra; for
            // example, params without "placeholder" still pass every other field.
            try {
                intent.putExtra("callback", params.getString("callback"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("title", params.getString("title"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("placeholder", params.getString("placeholder"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("button", params.getString("button"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }

            try {
                intent.putExtra("titlelabel", params.getString("titlelabel"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("titlevalue", params.getString("titlevalue"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("titleplaceholder", params.getString("titleplaceholder"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("singleline", params.getBoolean("singleline"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("useEmoji", params.getBoolean("useEmoji"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("usePhoto", params.getBoolean("usePhoto"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("photoCount", params.getInt("photoCount"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("limit", params.getInt("limit"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("value", params.getString("value"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("image", params.getString("image"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("titleRequired", params.getBoolean("titleRequired"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("textRequired", params.getBoolean("textRequired"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("photoRequired", params.getBoolean("photoRequired"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            // Stored before the screen starts, so onActivityResult and the failure path can find
            // it.
            mTextInputParams = params;
            startActivityForResult(intent, RR.integer("gree_request_show_text_input_view"));
        }

        /**
         * Callback when sucessfully posted.
         *
         * @param commandInterface
         *            CommandInterface instance
         * @param params
         *            params Command parameter
         *        <ul>
         *          <li>view : view HTML name</li>
         *        </ul>
         */
        @Override
        public void onInputSuccess(CommandInterface commandInterface, JSONObject params) {
            // Hidden first so the indicator goes away even if loading the view fails.
            hideLoadingIndicator();
            try {
                // A missing "view" key throws JSONException, which is logged; nothing is loaded,
                // but the round state is still cleared below.
                if (params.getString("view") != null) {
                    // Uses the content view while the activity is alive, and falls back to the
                    // command interface passed in once it has been destroyed.
                    if (mContentView != null) {
                        mContentView.loadView(params.getString("view"), params);
                    } else {
                        commandInterface.loadView(params.getString("view"), params);
                    }
                }
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            // Ends the round, so a later failure command returns early.
            mTextInputParams = null;
            mTextInputResult = null;
        }

        /**
         * Callback when post is failure.
         *
         * @param commandInterface CommandInterface instance
         * @param params Command parameter
         *        <ul><li>error : error message</li></ul>
         */
        @Override
        public void onInputFailure(CommandInterface commandInterface, JSONObject params) {
            hideLoadingIndicator();
            // With no active round there is nothing to reopen, so only the flag is reset.
            if (mTextInputParams == null) {
                mIsMultiplePosting = false;
                return;
            }
            Intent intent;
            if (mIsMultiplePosting) {
                intent = new Intent(SimpleViewActivity.this, PostingMultipleActivity.class);
            } else {
                intent = new Intent(SimpleViewActivity.this, PostingActivity.class);
            }
            // Reset right after use, so the next round starts as a single-field post unless its
            // result has a title.
            mIsMultiplePosting = false;
            try {
                intent.putExtra("error", params.getString("error"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            // The form is rebuilt from the original showInput params, keeping the labels, limits
            // and options the user first saw.
            try {
                intent.putExtra("callback", mTextInputParams.getString("callback"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("title", mTextInputParams.getString("title"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("placeholder", mTextInputParams.getString("placeholder"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("button", mTextInputParams.getString("button"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("titlelabel", mTextInputParams.getString("titlelabel"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("titleplaceholder", mTextInputParams.getString("titleplaceholder"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("singleline", mTextInputParams.getBoolean("singleline"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("useEmoji", mTextInputParams.getBoolean("useEmoji"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("usePhoto", mTextInputParams.getBoolean("usePhoto"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("photoCount", mTextInputParams.getInt("photoCount"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            try {
                intent.putExtra("limit", mTextInputParams.getInt("limit"));
            } catch (JSONException e) {
                GLog.printStackTrace(LOG_TAG, e);
            }
            // The entered values come from the last submitted result, not from the params;
            // optString returns "" for a missing key, so a result without a title gives titlevalue
            // "".
            intent.putExtra("titlevalue", mTextInputResult.optString("title"));
            intent.putExtra("value", mTextInputResult.optString("text"));
            intent.putExtra("image", mTextInputResult.optString("image0"));
            // Reuses the same request code, so the retry goes through onActivityResult again while
            // mTextInputParams is still set.
            startActivityForResult(intent, RR.integer("gree_request_show_text_input_view"));
        }
    }
}
