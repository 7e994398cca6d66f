/*
 * Base activity for a message screen. onCreate inflates the subclass layout, gets the
 * SessionViewModel, reads the session id and type from the intent, then runs onPreInit, toolbar,
 * views, message fragment and onPostInit, in that order. Subclasses supply the layout, the
 * toolbar's right icon, the views and the fragment. A new intent repeats intent reading, toolbar,
 * fragment creation and onPostInit, but not onPreInit or initViews. Activity results are passed on
 * to the current fragment.
 */
package com.cynolio.msg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.msg.action.InputAction;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.viewmodel.SessionViewModel;

import java.util.ArrayList;

public abstract class BaseMessageActivityVM extends TitleActivity {

    /**
     * Titles longer than this are cut to 12 characters plus "...". For example, a 20-character
     * title becomes 15 characters in all.
     */
    public final static int MAX_TITLE_LENGTH = 13;


    /**
     * Filled from the "account" extra. It is 0 when the extra is missing.
     */
    protected long sessionId;
    protected SessionType sessionType;
    /**
     * Stays null until addMessageItems first runs, so getMessageItems can return null.
     */
    protected ArrayList<InputAction> messageItems;
    protected SessionViewModel       viewModel;
    private   MessageFragment        messageFragment;

    protected BaseMessageActivityVM() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // Assigned before readIntent and the hooks, so onPreInit and initViews can already use the
        // view model.
        viewModel = getViewModel(SessionViewModel.class);
        readIntent();
        onPreInit();

        initToolbar();
        initViews();
        initFragment();

        onPostInit();
    }

    private void readIntent() {
        sessionId = getIntent().getLongExtra("account", 0);
        // Null when the intent has no "type" extra.
        sessionType = (SessionType) getIntent().getSerializableExtra("type");
    }

    @Override
    public void setTitleText(String text) {
        // The isEmpty check also covers null, which is passed through unchanged.
        if (!TextUtils.isEmpty(text) && text.length() > MAX_TITLE_LENGTH) {
            super.setTitleText(text.substring(0, MAX_TITLE_LENGTH - 1) + "...");
        }
        else {
            super.setTitleText(text);
        }
    }

    private void initFragment() {
        // Each call builds a new fragment and replaces whatever is in the container. A new intent
        // therefore gets a fresh fragment for the new session.
        messageFragment = createFragment();
        replaceFragment(R.id.message_fragment_container, messageFragment);
    }

    protected abstract MessageFragment createFragment();

    /**
     * Items are appended in argument order, and duplicates are kept.
     */
    protected void addMessageItems(InputAction... action) {
        if (messageItems == null) {
            messageItems = new ArrayList<>();
        }
        for (InputAction a : action) {
            messageItems.add(a);
        }
    }

    public ArrayList<InputAction> getMessageItems() {
        return messageItems;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so that readIntent reads the new extras, not the ones from the
        // first launch.
        setIntent(intent);
        readIntent();
        initToolbar();
        initFragment();
        onPostInit();
    }

    protected void initToolbar() {
        TitleOptions options = new TitleOptions();
        options.rightIconRes = getTitleResId();
        initTitle(R.id.tool_bar, options);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once a fragment has been created.
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public MessageFragment getMessageFragment() {
        return messageFragment;
    }

    protected void onPreInit() {
    }

    protected void onPostInit() {
    }


    protected abstract int getTitleResId();

    protected abstract int getLayoutResId();

    protected abstract void initViews();

}
