/*
 * Hosts MyQrFragment in the fragment_container layout and calls StatusBarUtil.setFullscreenLayout
 * both before and after setContentView.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynolio.R;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.common.inputfilter.StatusBarUtil;
import com.cynolio.ui.contacts.book.MyQrFragment;

/**
 * 个人的二维码名片
 */
public class MyQrActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MyQrActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setFullscreenLayout(this);

        setContentView(R.layout.fragment_container);

        StatusBarUtil.setFullscreenLayout(this);
        // newInstance takes no arguments and the launching intent carries no extras.
        replaceFragment(R.id.fragment_container, MyQrFragment.newInstance());
    }

}
