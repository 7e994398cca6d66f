/*
 * Shows a language screen whose title bar offers a Save action that closes it. onCreate loads the
 * layout and builds the title bar. onActionClick runs the base action handling and then finishes.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynolio.R;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.ui.title.TitleOptions;

public class MultiLanguageActivity extends TitleActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MultiLanguageActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_language);
        initViews();
        initToolBar();
        initListeners();
    }

    private void initToolBar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.language);
        options.rightText = getString(R.string.save);
        initTitle(R.id.tool_bar, options);
    }

    /**
     * super.onActionClick runs first, so the base class's action handling happens before the
     * screen closes.
     */
    @Override protected void onActionClick() {
        super.onActionClick();
        finish();
    }

    private void initViews() {
    }

    private void initListeners() {
    }

    @Override public void onClick(View v) {
    }
}
