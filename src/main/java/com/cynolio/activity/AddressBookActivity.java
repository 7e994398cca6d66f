/*
 * Hosts AddressBookFragment in a plain fragment container, so the fragment supplies the whole
 * screen, title bar included.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynolio.R;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.ui.contacts.book.AddressBookFragment;

/**
 * 手机通讯录：AddressBookFragment 带自己的标题栏，已开通账号的联系人与未开通的分开列出。
 */
public class AddressBookActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddressBookActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // replaceFragment fills the container from the layout set just above, so setContentView
        // must come first.
        replaceFragment(R.id.fragment_container, AddressBookFragment.newInstance(true));
    }
}
