/*
 * Shows a retry layout. Each tap on the retry button passes a message with what set to 1 to the
 * callback supplied by the host. The callback is taken in onAttach only when the host context
 * implements HandlerProvider, and it is cleared in onDetach. Taps while no such host is attached
 * therefore do nothing.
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
import com.cynolio.common.fragment.BaseFragment;
import com.cynolio.common.handler.HandlerProvider;
import com.cynolio.common.handler.MessageCallback;

public class WalletIndexRetryFragment extends BaseFragment {

    /**
     * Set in onAttach and cleared in onDetach. It stays null when the host does not implement
     * HandlerProvider.
     */
    private MessageCallback messageHandler;

    public static BaseFragment newInstance() {
        return new WalletIndexRetryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById2(R.id.retry).setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        // The message comes from the shared pool and is recycled right after the synchronous
        // handleMessage call, so the callback must not keep it.
        Message msg = Message.obtain();
        msg.what = 1;

        MessageCallback handler = messageHandler;
        if (handler != null) {
            handler.handleMessage(msg);
        }
        msg.recycle();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_index_retry, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HandlerProvider) {
            messageHandler = ((HandlerProvider) context).getCallback();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        messageHandler = null;
    }
}
