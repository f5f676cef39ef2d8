package net.talveren.asdk.core.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;

import net.talveren.asdk.core.RR;
import net.talveren.asdk.core.connect.Url;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleViewActivityTest {

    private static SimpleContentView contentView(Activity activity) {
        // Resource ids are looked up by name through RR.id.
        return (SimpleContentView) activity.findViewById(RR.id("gree_content_view"));
    }

    /** The page loads a command URL. */
    private static boolean pageLoads(SimpleViewActivity activity, String url) {
        WebView webView = contentView(activity).getWebView();
        // True means the activity handled the URL itself; false lets the WebView load it as a
        // normal page.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String command(String name, JSONObject params) throws Exception {
        return "greejs://" + name + "?" + URLEncoder.encode(params.toString(), "UTF-8");
    }

    private static boolean indicatorShown(SimpleViewActivity activity) {
        // This assumes the progress indicator is the content view's first child.
        return contentView(activity).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensTheSnsPageWithOnlyTheCloseButton() {
        SimpleViewActivity activity = Robolectric.setupActivity(SimpleViewActivity.class);
        assertEquals(new Url().getSnsUrl(), shadowOf(contentView(activity).getWebView()).getLastLoadedUrl());
        // The universal menu, the notification icon and its counter are all hidden, leaving only
        // Close.
        assertEquals(View.GONE, activity.findViewById(RR.id("gree_universal_menu_button")).getVisibility());
        assertEquals(View.GONE, activity.findViewById(RR.id("gree_u_notification")).getVisibility());
        assertEquals(View.GONE, activity.findViewById(RR.id("gree_notificationCount")).getVisibility());
        TextView close = (TextView) activity.findViewById(RR.id("gree_u_close"));
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensTheIntentsUrl() {
        // The url extra replaces the default SNS page.
        Intent intent = new Intent().putExtra("url", "http://sns.talveren.net/#view=mypage");
        SimpleViewActivity activity = Robolectric.buildActivity(SimpleViewActivity.class, intent).setup().get();
        assertEquals("http://sns.talveren.net/#view=mypage",
                shadowOf(contentView(activity).getWebView()).getLastLoadedUrl());
        // An ordinary link, even to an SNS page, is left to the WebView.
        assertFalse(pageLoads(activity, "http://sns.talveren.net/other"));
    }

    @Test
    public void postedTextGoesBackToThePageAndSuccessLoadsTheView() throws Exception {
        SimpleViewActivity activity = Robolectric.setupActivity(SimpleViewActivity.class);
        JSONObject params = new JSONObject().put("type", "text").put("callback", "onPosted")
                .put("title", "Diary").put("limit", 10);
        // True: the command is consumed, not loaded as a page.
        assertTrue(pageLoads(activity, command("showInput", params)));
        Intent posting = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostingActivity.class.getName(), posting.getComponent().getClassName());
        assertEquals("onPosted", posting.getStringExtra("callback"));
        assertEquals("Diary", posting.getStringExtra("title"));
        assertEquals(10, posting.getIntExtra("limit", 0));

        Intent posted = new Intent().putExtra("callbackId", "onPosted").putExtra("text", "Hello");
        // receiveResult delivers this as the result of the posting screen started above.
        shadowOf(activity).receiveResult(posting, Activity.RESULT_OK, posted);
        WebView webView = contentView(activity).getWebView();
        // JSONObject.put with a null value removes the key, so the expected call is
        // onPosted({"text":"Hello"},{"type":"text","callback":"onPosted","title":"Diary","limit":10}).
        JSONObject result = new JSONObject().put("title", null).put("text", "Hello");
        assertEquals("javascript:onPosted(" + result + "," + params + ")", shadowOf(webView).getLastLoadedUrl());
        // The indicator stays up while the page handles the posted text.
        assertTrue(indicatorShown(activity));

        pageLoads(activity, command("inputSuccess", new JSONObject().put("view", "mypage").put("user", "7")));
        // Hiding the indicator and loading the new page are queued on the main looper, so the
        // looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(indicatorShown(activity));
        // The inputSuccess parameters become the fragment: view=mypage and user=7 give
        // /#view=mypage&user=7.
        assertEquals(new Url().getSnsUrl() + "/#view=mypage&user=7", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void failureReopensTheFormWithTheErrorAndWhatWasTyped() throws Exception {
        SimpleViewActivity activity = Robolectric.setupActivity(SimpleViewActivity.class);
        // Type "form" selects PostingMultipleActivity. titlelabel must survive into the reopened
        // screen.
        JSONObject params = new JSONObject().put("type", "form").put("callback", "onPosted")
                .put("titlelabel", "Subject");
        pageLoads(activity, command("showInput", params));
        Intent posting = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostingMultipleActivity.class.getName(), posting.getComponent().getClassName());
        shadowOf(activity).receiveResult(posting, Activity.RESULT_OK, new Intent()
                .putExtra("callbackId", "onPosted").putExtra("title", "Hi").putExtra("text", "Hello"));

        pageLoads(activity, command("inputFailure", new JSONObject().put("error", "Try again")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(indicatorShown(activity));
        // The reopened screen gets the typed title as titlevalue and the typed text as value, next
        // to the error.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostingMultipleActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("Try again", again.getStringExtra("error"));
        assertEquals("Subject", again.getStringExtra("titlelabel"));
        assertEquals("Hi", again.getStringExtra("titlevalue"));
        assertEquals("Hello", again.getStringExtra("value"));
    }

    private static Activity posting(Class<? extends Activity> type, Intent intent) {
        // setClass gives the intent a component, so the controller starts exactly this screen with
        // these extras.
        return Robolectric.buildActivity(type, intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(RR.id(id))).getText().toString();
    }

    @Test
    public void postingScreenShowsItsValuesAndReturnsTheText() {
        Activity activity = posting(PostingActivity.class, new Intent().putExtra("callback", "cb")
                .putExtra("title", "Diary").putExtra("placeholder", "What's new?").putExtra("button", "Send")
                .putExtra("value", "Hello").putExtra("error", "Too long"));
        assertEquals("Diary", text(activity, "gree_posting_title"));
        assertEquals("What's new?", ((EditText) activity.findViewById(RR.id("gree_posting_text"))).getHint());
        assertEquals("Hello", text(activity, "gree_posting_text"));
        assertEquals("Send", text(activity, "gree_posting_button"));
        assertEquals("Too long", text(activity, "gree_posting_error"));
        // The single-text screen keeps the title input hidden.
        assertEquals(View.GONE, activity.findViewById(RR.id("gree_posting_title_input")).getVisibility());

        activity.findViewById(RR.id("gree_posting_button")).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("cb", result.getStringExtra("callbackId"));
        assertEquals("Hello", result.getStringExtra("text"));
        // Without a title input, the result carries no title extra.
        assertNull(result.getStringExtra("title"));
    }

    @Test
    public void postingScreenKeepsAnEmptyRequiredTextAndATooLongOne() {
        Activity activity = posting(PostingActivity.class, new Intent()
                .putExtra("textRequired", true).putExtra("limit", 3));
        EditText input = (EditText) activity.findViewById(RR.id("gree_posting_text"));
        activity.findViewById(RR.id("gree_posting_button")).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(RR.id("gree_posting_error")).getVisibility());

        input.setText("four");
        activity.findViewById(RR.id("gree_posting_button")).performClick();
        assertFalse(activity.isFinishing());
        input.setText("one");
        activity.findViewById(RR.id("gree_posting_button")).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formScreenShowsTheTitleFieldAndNeedsARequiredTitle() {
        Activity activity = posting(PostingMultipleActivity.class, new Intent().putExtra("titlelabel", "Subject")
                .putExtra("titleplaceholder", "A title").putExtra("titlevalue", "").putExtra("singleline", true)
                .putExtra("titleRequired", true).putExtra("value", "Hello"));
        EditText title = (EditText) activity.findViewById(RR.id("gree_posting_title_input"));
        assertEquals("Subject", text(activity, "gree_posting_title_label"));
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("A title", title.getHint());
        // singleline limits the title input to one line.
        assertEquals(1, title.getMaxLines());

        // An empty titlevalue with titleRequired keeps the screen open until a title is typed.
        activity.findViewById(RR.id("gree_posting_button")).performClick();
        assertFalse(activity.isFinishing());
        title.setText("Hi");
        activity.findViewById(RR.id("gree_posting_button")).performClick();
        assertEquals("Hi", shadowOf(activity).getResultIntent().getStringExtra("title"));
        assertEquals("Hello", shadowOf(activity).getResultIntent().getStringExtra("text"));
    }
}
