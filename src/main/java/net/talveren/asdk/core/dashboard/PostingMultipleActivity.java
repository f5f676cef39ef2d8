/*
 * Adds a title field to the posting screen. After the parent builds the layout, it reveals the
 * title label and input and fills them from extras. It checks the title before the text and adds
 * the title to the result.
 */
package net.talveren.asdk.core.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.talveren.asdk.core.RR;

/**
 * The posting screen of the showInput command's form type: a title beside the text.
 */
public class PostingMultipleActivity extends PostingActivity {

    private EditText mTitleInput = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: the parent sets the content view, and without it the findViewById calls
        // below return null.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView titleLabel = (TextView) findViewById(RR.id("gree_posting_title_label"));
        titleLabel.setText(intent.getStringExtra("titlelabel"));
        titleLabel.setVisibility(View.VISIBLE);
        mTitleInput = (EditText) findViewById(RR.id("gree_posting_title_input"));
        mTitleInput.setHint(intent.getStringExtra("titleplaceholder"));
        mTitleInput.setText(intent.getStringExtra("titlevalue"));
        mTitleInput.setSingleLine(intent.getBooleanExtra("singleline", false));
        mTitleInput.setVisibility(View.VISIBLE);
    }

    @Override
    protected String validate() {
        // Checked before super.validate, so when both title and text are missing the title message
        // is the one shown.
        if (mTitleInput.getText().length() == 0 && getIntent().getBooleanExtra("titleRequired", false)) {
            return "Please enter the title.";
        }
        return super.validate();
    }

    @Override
    protected Intent getResultData() {
        return super.getResultData().putExtra("title", mTitleInput.getText().toString());
    }
}
