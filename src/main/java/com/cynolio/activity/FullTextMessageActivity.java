/*
 * Shows a text message full screen with its links parsed and made clickable, and closes when a
 * touch on the text is released. The message comes from the "data" extra, goes through
 * LinkSpanParser.parseLinks and then LinkUtil.linkify, and is set on the view with
 * LinkMovementMethod.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.inputfilter.LinkSpanParser;
import com.cynolio.common.inputfilter.StatusBarUtil;
import com.cynolio.helper.LinkUtil;

public class FullTextMessageActivity extends TitleActivity {

    protected String text;

    private TextView textView;

    public static void start(Context context, String data) {
        Intent intent = new Intent();
        intent.setClass(context, FullTextMessageActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Applied ahead of super.onCreate and setContentView, unlike the other setup steps.
        StatusBarUtil.hideTitleBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_text);
        readIntentData();
        initViews();
        showText();
    }

    private void readIntentData() {
        // Null when the extra is absent; the value is handed straight to parseLinks.
        text = getIntent().getStringExtra("data");
    }

    private void initViews() {
        textView = (TextView) findViewById(R.id.text_view);
    }

    private void showText() {
        SpannableString span = LinkUtil.linkify(this, LinkSpanParser.parseLinks(this.text));
        textView.setText(span);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // releasing a touch anywhere on the text closes the screen
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    finish();
                }
                // Returning true for every event, not only ACTION_UP, consumes the whole gesture
                // in this listener.
                return true;
            }
        });
    }
}
