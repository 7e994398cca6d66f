/*
 * Shows the account-opening prompt, whose button starts the info activity, and tells the host when
 * the user comes back. onStop sets a flag. Each later onStart sends a message with what set to 1
 * to the callback taken from a HandlerProvider host in onAttach. The first onStart after creation
 * sends nothing, because the flag is still false.
 */
package com.cynolio.biz.wallet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.biz.wallet.activity.WalletInfoActivity;
import com.cynolio.common.fragment.BaseFragment;
import com.cynolio.common.handler.HandlerProvider;
import com.cynolio.common.handler.MessageCallback;

public class WalletIndexToOpenFragment extends BaseFragment {
    /**
     * Set by the first onStop and never reset, so every later onStart sends the message, not just
     * the next one.
     */
    private boolean stopped;
    private MessageCallback messageHandler;

    public static BaseFragment newInstance() {
        return new WalletIndexToOpenFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_index_toopen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById2(R.id.account_btn_open).setOnClickListener(this::onOpenAccountClick);
    }

    private void onOpenAccountClick(View view) {
        WalletInfoActivity.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (stopped) {
            // The pooled message is recycled right after the synchronous call, so the callback
            // must not keep it.
            Message msg = Message.obtain();
            msg.what = 1;
            MessageCallback handler = messageHandler;
            if (handler != null) {
                handler.handleMessage(msg);
            }
            msg.recycle();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HandlerProvider) {
            // Cleared in onDetach. A host that does not implement HandlerProvider leaves it null,
            // and onStart then sends nothing.
            messageHandler = ((HandlerProvider) context).getCallback();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        messageHandler = null;
    }
}
