/*
 * Shows a fixed loading layout with no listeners, data or arguments. The factory returns a new
 * instance, and the view is just the inflated layout.
 */
package com.cynolio.biz.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.common.fragment.BaseFragment;

public class WalletLoadingFragment extends BaseFragment {

    public static BaseFragment newInstance() {
        return new WalletLoadingFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_wallet_loading, container, false);
    }
}
