package com.cynolio.jobs.wallet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cynolio.R;
import com.cynolio.activity.SelectCountryActivity;
import com.cynolio.biz.wallet.activity.WalletIndexActivity;
import com.cynolio.biz.wallet.activity.WalletInfoActivity;
import com.cynolio.biz.wallet.fragment.WalletIndexLoadingFragment;
import com.cynolio.jobs.misc.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** W1: the wallet index opens on its loading page while it asks for the account (the signed query itself is blocked). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.cynolio.base.BaseApplication.class)
public class WalletScreensTest {

    @Test
    public void walletIndexOpensLoading() throws Exception {
        Backend.newUser("Ann");
        WalletIndexActivity screen = Robolectric.buildActivity(WalletIndexActivity.class).create().start().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof WalletIndexLoadingFragment);
    }

    /** W2/W9: "open an account" shows the form, whose button waits for both the real name and the ID number. */
    @Test
    public void openAccountFormNeedsNameAndIdNumber() throws Exception {
        Backend.newUser("Ann");
        Activity chat = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        WalletInfoActivity.startForBind(chat);
        Intent bind = shadowOf(chat).getNextStartedActivity();
        WalletInfoActivity screen = Robolectric.buildActivity(WalletInfoActivity.class, bind).setup().get();
        View go = screen.findViewById(R.id.go);
        ((EditText) screen.findViewById(R.id.wallet_input_real_name)).setText("张三");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(go.isEnabled());
        ((EditText) screen.findViewById(R.id.wallet_input_idcard)).setText("110101199001011234");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(go.isEnabled());
    }
}
