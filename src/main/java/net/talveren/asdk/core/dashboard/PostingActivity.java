/*
 * A text-entry screen configured by intent extras: onCreate fills the title, hint, initial text,
 * error and button label, and the button runs validate before returning getResultData with
 * RESULT_OK. Subclasses extend validate and getResultData to add fields. Leaving with back returns
 * Activity's default RESULT_CANCELED with no data.
 */
package net.talveren.asdk.core.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.talveren.asdk.core.RR;

/**
 * The posting screen of the page's showInput command: returns the text it is given.
 */
public class PostingActivity extends Activity {

    protected EditText mTextInput = null;
    private TextView mErrorView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RR.layout("gree_posting_view"));
        Intent intent = getIntent();
        ((TextView) findViewById(RR.id("gree_posting_title"))).setText(intent.getStringExtra("title"));
        mTextInput = (EditText) findViewById(RR.id("gree_posting_text"));
        mTextInput.setHint(intent.getStringExtra("placeholder"));
        mTextInput.setText(intent.getStringExtra("value"));
        mErrorView = (TextView) findViewById(RR.id("gree_posting_error"));
        // An absent error extra leaves the error view as the layout defines it.
        showError(intent.getStringExtra("error"));
        Button postButton = (Button) findViewById(RR.id("gree_posting_button"));
        // Without a button extra the button keeps the layout's label.
        if (intent.getStringExtra("button") != null) {
            postButton.setText(intent.getStringExtra("button"));
        }
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String error = validate();
                // On a validation error the activity stays open so the text can be corrected and
                // posted again.
                if (error != null) {
                    showError(error);
                    return;
                }
                setResult(RESULT_OK, getResultData());
                finish();
            }
        });
    }

    private void showError(String error) {
        if (error != null) {
            mErrorView.setText(error);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return the message of what keeps the post back, or null
     */
    protected String validate() {
        String text = mTextInput.getText().toString();
        if (text.length() == 0 && getIntent().getBooleanExtra("textRequired", false)) {
            return "Please enter the text.";
        }
        // A limit of 0 or a missing extra means no cap. With limit 140, 141 characters yield
        // "Please enter at most 140 characters.", while exactly 140 passes.
        int limit = getIntent().getIntExtra("limit", 0);
        if (limit > 0 && text.length() > limit) {
            return "Please enter at most " + limit + " characters.";
        }
        return null;
    }

    protected Intent getResultData() {
        Intent data = new Intent();
        // The callback extra is handed back unchanged as callbackId, alongside the entered text.
        data.putExtra("callbackId", getIntent().getStringExtra("callback"));
        data.putExtra("text", mTextInput.getText().toString());
        return data;
    }
}
