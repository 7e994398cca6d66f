package com.cynolio.jobs.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


import com.cynolio.R;
import com.cynolio.adapter.MainTabPagerAdapter;
import com.cynolio.biz.redpacket.activity.RedpacketCreateActivity;
import com.cynolio.biz.transfer.TransferCreateActivity;
import com.cynolio.biz.wallet.activity.WalletIndexActivity;
import com.cynolio.biz.wallet.activity.WalletInfoActivity;
import com.cynolio.biz.wallet.activity.WalletRechargeActivity;
import com.cynolio.friends.MeFragment;
import com.cynolio.friends.MessageListFragment;
import com.cynolio.msg.P2PMessageActivity;
import com.cynolio.msg.TeamMessageActivity;
import com.cynolio.payment.yeepay.YeepayWebView;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.start.OtherPhone;
import com.cynolio.start.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The wallet jobs (shared/jobs.md W1, W2, W3, W9, W10, W13 and the transfer bubble of W14) from the start against the
 * stand-in, whose wallet is a billing service that never takes a payment.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

    @Before
    public void start() {
        StandIn.requireRunning();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    private static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.isShown();
    }

    /** The first view under root that matches, or null. */
    private static View first(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** W2: the open-account form is sent only with a name and an ID number, and closes when the account is open. */
    private static void openAccount(Activity form) throws Exception {
        StandIn.until(() -> shown(form, R.id.wallet_input_real_name));
        // the form shows for the account the wallet last knew, then again for the stand-in's answer
        StandIn.pause(1000);
        View go = form.findViewById(R.id.go);
        assertFalse(go.isEnabled());
        ((EditText) form.findViewById(R.id.wallet_input_real_name)).setText("张三");
        StandIn.pause(100);
        assertFalse(go.isEnabled());
        ((EditText) form.findViewById(R.id.wallet_input_idcard)).setText("110101199001011234");
        StandIn.until(go::isEnabled);
        go.performClick();
        StandIn.until(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /** W1/W2: from the Me tab the wallet offers to open an account; once opened it shows the balance. */
    @Test
    public void theWalletOpensAnAccountAndShowsItsBalance() throws Exception {
        Activity home = StandIn.signUp(StandIn.newMobile(), "Ann");
        View me = StandIn.page(home, MainTabPagerAdapter.TabType.SETTING, MeFragment.class);
        me.findViewById(R.id.my_wallet).performClick();
        Activity wallet = StandIn.open(WalletIndexActivity.class);
        StandIn.until(() -> shown(wallet, R.id.account_btn_open));
        assertEquals("立即开通", ((TextView) wallet.findViewById(R.id.account_btn_open)).getText().toString());

        wallet.findViewById(R.id.account_btn_open).performClick();
        openAccount(StandIn.open(WalletInfoActivity.class));

        me.findViewById(R.id.my_wallet).performClick();
        Activity again = StandIn.open(WalletIndexActivity.class);
        StandIn.until(() -> shown(again, R.id.balance)
                && "¥ 0.00".equals(((TextView) again.findViewById(R.id.balance)).getText().toString()));
    }

    /** W3 on a phone whose language writes decimals with a comma: a charge of 2.50 still reaches the payment page. */
    @Test
    public void aChargeOnAGermanPhoneReachesThePaymentPage() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity home = StandIn.signUp(StandIn.newMobile(), "Ann");
            View me = StandIn.page(home, MainTabPagerAdapter.TabType.SETTING, MeFragment.class);
            me.findViewById(R.id.my_wallet).performClick();
            Activity wallet = StandIn.open(WalletIndexActivity.class);
            StandIn.until(() -> shown(wallet, R.id.account_btn_open));
            wallet.findViewById(R.id.account_btn_open).performClick();
            openAccount(StandIn.open(WalletInfoActivity.class));

            me.findViewById(R.id.my_wallet).performClick();
            Activity opened = StandIn.open(WalletIndexActivity.class);
            StandIn.until(() -> shown(opened, R.id.btn_recharge));
            opened.findViewById(R.id.btn_recharge).performClick();
            Activity charge = StandIn.open(WalletRechargeActivity.class);
            ((EditText) charge.findViewById(R.id.amount_input)).setText("2.50");
            StandIn.until(() -> charge.findViewById(R.id.go).isEnabled());
            charge.findViewById(R.id.go).performClick();
            payAndReturn(charge);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The row of the Messages tab that names the session, tapped; returns the chat it opens. */
    private static Activity openChat(Activity home, String name, Class<? extends Activity> session) throws Exception {
        StandIn.tap(StandIn.page(home, MainTabPagerAdapter.TabType.MSG, MessageListFragment.class)
                .findViewById(R.id.recycler_view), name);
        return StandIn.open(session);
    }

    /** The "+" panel of the chat, and the action of its title tapped. */
    private static void action(Activity chat, int title) throws Exception {
        if (!shown(chat, R.id.actionsLayout)) {
            chat.findViewById(R.id.more_function).performClick();
        }
        StandIn.until(() -> StandIn.withText(chat.findViewById(R.id.actionsLayout), chat.getString(title)) != null);
        StandIn.withText(chat.findViewById(R.id.actionsLayout), chat.getString(title)).performClick();
    }

    /**
     * The payment page the form started, shown; a person follows its link back to the app, and the form hears
     * how it ended.
     */
    private static void payAndReturn(Activity form) throws Exception {
        Intent pay = StandIn.started(YeepayWebView.class);
        Activity page = StandIn.open(pay);
        WebView web = (WebView) first(page.getWindow().getDecorView(), v -> v instanceof WebView);
        String url = shadowOf(web).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("the order stays unpaid"));
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(back.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.group(1));
        assertTrue(page.isFinishing());
        shadowOf(form).receiveResult(pay, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * W9/W10/W13/W14: in a chat with Bea, who sent a transfer, its bubble shows its state; "+" → red packet asks to
     * open an account first; then a red packet (1:1 and in a team) and a transfer reach the payment page, and,
     * unpaid, end as the app ends a cancelled payment.
     */
    @Test
    public void redPacketsAndTransfersReachThePaymentPageAndStayUnpaid() throws Exception {
        Activity home = StandIn.signUp(StandIn.newMobile(), "Ann");
        long ann = ServiceManager.getInstance().getCurrentUserId();
        OtherPhone bea = OtherPhone.of(StandIn.newMobile(), "Bea");
        bea.ask("/friend/add", "{\"fid\":" + ann + "}");
        bea.ask("/team/create", "{\"name\":\"Club\",\"members\":[" + ann + "]}");
        bea.ask("/msg/send/c2c", "{\"sessionId\":" + ann + ",\"msgType\":\"TRANSFER\",\"subMsgType\":\"TRANSFER_INIT\",\"uuid\":\"tr-1\","
                + "\"content\":\"[转账]\",\"attach\":\"{\\\"uid\\\":1,\\\"requestNo\\\":\\\"TR00000001\\\",\\\"amount\\\":500,"
                + "\\\"note\\\":\\\"lunch\\\",\\\"transferStatus\\\":\\\"WAITING_RECEPTION\\\",\\\"status\\\":\\\"SUCCESS\\\"}\"}");
        bea.closeBlocking();

        Activity chat = openChat(home, "Bea", P2PMessageActivity.class);
        StandIn.until(() -> StandIn.withText(chat.getWindow().getDecorView(), "转账-lunch") != null);

        action(chat, R.string.input_panel_redpacket);
        View[] ok = new View[1];
        StandIn.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && StandIn.withText(d.getWindow().getDecorView(), "你还未开户，请先开户") != null) {
                    ok[0] = d.findViewById(R.id.ok);
                }
            }
            return ok[0] != null;
        });
        assertEquals("去开户", ((TextView) ok[0]).getText().toString());
        ok[0].performClick();
        openAccount(StandIn.open(WalletInfoActivity.class));

        action(chat, R.string.input_panel_redpacket);
        Activity packet = StandIn.open(RedpacketCreateActivity.class);
        ((EditText) packet.findViewById(R.id.redpacket_input)).setText("1.00");
        StandIn.until(() -> packet.findViewById(R.id.go).isEnabled());
        packet.findViewById(R.id.go).performClick();
        payAndReturn(packet);
        StandIn.until(() -> "主动取消".equals(((TextView) packet.findViewById(R.id.top_toast)).getText().toString()));
        assertFalse(packet.isFinishing());

        action(chat, R.string.input_panel_transfer);
        Activity transfer = StandIn.open(TransferCreateActivity.class);
        ((EditText) transfer.findViewById(R.id.amount_input)).setText("5");
        StandIn.until(() -> transfer.findViewById(R.id.go).isEnabled());
        transfer.findViewById(R.id.go).performClick();
        payAndReturn(transfer);
        StandIn.until(() -> "主动取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(transfer.isFinishing());

        Activity team = openChat(home, "Club", TeamMessageActivity.class);
        action(team, R.string.input_panel_redpacket);
        Activity teamPacket = StandIn.open(RedpacketCreateActivity.class);
        ((EditText) teamPacket.findViewById(R.id.redpacket_input_cnt)).setText("2");
        ((EditText) teamPacket.findViewById(R.id.redpacket_input_money)).setText("2.00");
        StandIn.until(() -> teamPacket.findViewById(R.id.go).isEnabled());
        teamPacket.findViewById(R.id.go).performClick();
        payAndReturn(teamPacket);
        StandIn.until(() -> "主动取消".equals(((TextView) teamPacket.findViewById(R.id.top_toast)).getText().toString()));
    }
}
