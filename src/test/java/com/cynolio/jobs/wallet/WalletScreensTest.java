package com.cynolio.jobs.wallet;

import static org.junit.Assert.assertTrue;

import com.cynolio.R;
import com.cynolio.biz.wallet.activity.WalletIndexActivity;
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
}
