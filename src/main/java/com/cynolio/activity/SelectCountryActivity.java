/*
 * Hosts SelectCountryFragment in a fragment container. newIntent only builds the intent, which
 * leaves the caller to choose how to start it, for example for a result.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynolio.R;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.register.ui.SelectCountryFragment;

/**
 * 选择国家/地区：SelectCountryFragment 以 name、code 返回所选项。
 */
public class SelectCountryActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, SelectCountryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        replaceFragment(R.id.fragment_container, SelectCountryFragment.newInstance());
    }
}
