/*
 * Shows a real name and an ID card number read-only. newInstance stores both in the argument
 * bundle under "name" and "idcard". onViewCreated disables both inputs and copies the stored
 * values into them.
 */
package com.cynolio.biz.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.common.fragment.BaseFragment;

public class WalletInfoFragment extends BaseFragment {

    public static BaseFragment newInstance(String realName, String idcard) {
        WalletInfoFragment fragment = new WalletInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name",realName);
        bundle.putString("idcard",idcard);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText idCardInput = (EditText) findViewById2(R.id.wallet_input_idcard);
        // Disabled so the shown details cannot be edited on this screen.
        idCardInput.setEnabled(false);

        EditText realNameInput = (EditText) findViewById2(R.id.wallet_input_real_name);
        realNameInput.setEnabled(false);

        Bundle arguments = getArguments();
        // An instance made without newInstance has no arguments, and both inputs stay empty.
        if (arguments != null) {
            // A null passed to newInstance shows as "unknown", because getString with a default
            // returns the default for a null value as well as for a missing key.
            realNameInput.setText(arguments.getString("name", "unknown"));
            idCardInput.setText(arguments.getString("idcard", "unknown"));
        }
    }
}
