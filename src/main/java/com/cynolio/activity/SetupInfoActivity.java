package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynolio.R;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.register.ui.SetupInfoFragment;

/**
 * 个人信息：头像与昵称。
 */
public class SetupInfoActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetupInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        replaceFragment(R.id.fragment_container, SetupInfoFragment.newInstance());
    }
}
