/*
 * Shows a pending friend application passed in as a MergedContact and lets the user set an alias
 * and accept it. onCreate reads the contact from the "data" extra and finishes with a toast if it
 * or its userInfo is missing; otherwise it builds the views and binds them from userInfo and
 * addFriendInfo. Tapping the alias row opens an edit dialog whose text is stored in the alias
 * field and shown styled; tapping verify calls addFriendDirect with that alias. A true result
 * updates and saves the application through friendRepository, returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.cynolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.cynolio.R;
import com.cynolio.activity.vm.FriendActivityVM;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.EditDialog;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.AddFriendInfo;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.MergedContact;
import com.cynolio.widget.CharacterImageView;

public class FriendApplyDetailActivity extends FriendActivityVM implements View.OnClickListener {

    private CharacterImageView headIcon;
    private TextView nameText;
    private TextView accountText;

    private TextView applyInfoText;
    private TextView aliasText;

    /**
     * Set once in onCreate; the null check there is what lets bindData and the click handlers
     * dereference it and its userInfo without checks.
     */
    private MergedContact friendApply;

    /**
     * Null until the alias dialog returns text, and passed as is to addFriendDirect, so accepting
     * without setting one sends null.
     */
    private String alias;

    /**
     * Started for a result so the caller learns of acceptance through RESULT_OK; the contact
     * travels as a Serializable under the "data" key that onCreate reads back.
     */
    public static void start(Activity context, MergedContact friend, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, FriendApplyDetailActivity.class);
        intent.putExtra("data", friend);
        context.startActivityForResult(intent, requestCode);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_apply_detial);

        friendApply = (MergedContact) getIntent().getSerializableExtra("data");
        if (friendApply == null || friendApply.userInfo == null) {
            ToastUtils.showToast(this, getString(R.string.data_error));
            finish();
        } else {
            initToolBar();
            initViews();
            initListeners();
            bindData();
        }
    }

    private void initToolBar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.detail_info2);
        initTitle(R.id.tool_bar, options);
    }

    private void initViews() {
        headIcon = (CharacterImageView) findViewById(R.id.head_icon);
        nameText = (TextView) findViewById(R.id.name);
        accountText = (TextView) findViewById(R.id.account);
        applyInfoText = (TextView) findViewById(R.id.apply_info);
        aliasText = (TextView) findViewById(R.id.alias);
    }

    private void initListeners() {
        findViewById(R.id.alias).setOnClickListener(this);
        findViewById(R.id.verify_apply).setOnClickListener(this);
    }


    private void bindData() {
        nameText.setText(friendApply.userInfo.getNick());
        // A null or empty user id leaves the account line blank instead of showing a bare ID:
        // prefix.
        if (!TextUtils.isEmpty(friendApply.userInfo.getUserId())) {
            accountText.setText("ID:" + friendApply.userInfo.getUserId());
        } else {
            accountText.setText("");
        }
        headIcon.setAvatar(friendApply.userInfo.getNick(), friendApply.userInfo.getIcon());

        String verifyInfo = friendApply.addFriendInfo.getMessage();
        String info = getString(R.string.verify_info_prefix);
        // Two colour spans split the line at the prefix length: with a 5-character prefix,
        // characters 0 to 5 get color_4D5E74 and 5 to the end get color_949BA1.
        SpannableString tip = new SpannableString(info + verifyInfo);
        tip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4D5E74)), 0, info.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_949BA1)), info.length(), tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        applyInfoText.setText(tip);
    }


    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alias:
                EditDialog.ResultListener callback = new EditDialog.ResultListener() {
                    @Override public void result(String text) {
                        showAlias(text);
                    }
                };
                // Opens with an empty initial text; the alias changes only when the dialog calls
                // back through the listener.
                EditDialog.show(this, getString(R.string.set_alias), "",
                        getString(R.string.set_alias_hint), true, true,
                        callback);
                break;
            case R.id.verify_apply:
                // Sends the application's friend id, the current alias and the PHONE_NUMBER
                // source; each tap issues a new request and attaches a new observer.
                LiveData<Boolean> result = addFriendDirect(friendApply.addFriendInfo.getFriendId(),
                        alias, FriendSource.PHONE_NUMBER);
                result.observe(this, new Observer<Boolean>() {
                    @Override public void onChanged(@Nullable Boolean accept) {
                        onApplyAccepted(accept);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same two-colour split as bindData, with the set_alias_name_comm prefix in the first
     * colour and the alias in the second.
     */
    private void showAlias(String alias) {
        this.alias = alias;
        String info = getString(R.string.set_alias_name_comm);
        SpannableString tip = new SpannableString(info + this.alias);
        tip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4D5E74)), 0, info.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_949BA1)), info.length(), tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        aliasText.setText(tip);
    }

    /**
     * Only an explicit true proceeds; null or false leaves the screen open with no message.
     */
    private void onApplyAccepted(Boolean accept) {
        if (accept != null && accept) {
            AddFriendInfo apply = friendApply.addFriendInfo;
            // The count is set on the addFriendInfo object held by friendApply before saving, so
            // the saved record carries it.
            apply.setUnreadCount(2);
            friendRepository.saveApply(apply);
            this.setResult(RESULT_OK);
            this.finish();
        }
    }
}
