/*
 * Collects a real name and an ID card number and submits them through the view model. Both inputs
 * are bound to LiveData strings. A mediator rechecks the submit button whenever either text or the
 * submitting flag changes, and enables it only when both texts are non-empty and no submit is
 * pending. A click sets the flag and calls loadOrderInfo with the current values. Success with
 * data finishes the activity with RESULT_OK; any other result clears the flag and shows its
 * message.
 */
package com.cynolio.biz.wallet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.common.binding.EditTextBinding;
import com.cynolio.common.fragment.BaseFragment;
import com.cynolio.service.response.Result;
import com.cynolio.viewmodel.WalletViewModel;

public class WalletOpenAccountFragment extends BaseFragment {

    private MutableLiveData<String> idCard;
    private MutableLiveData<String> realName;
    /**
     * True from the click until the result arrives. It is null before the first submit, and the
     * enable check treats null as not submitting.
     */
    private MutableLiveData<Boolean> submitting;

    public static BaseFragment newInstance() {
        return new WalletOpenAccountFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_open_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created again with each view, so a recreated view's bindings and mediator never share
        // values with an earlier one.
        idCard = new MutableLiveData<>();
        realName = new MutableLiveData<>();
        submitting = new MutableLiveData<>();

        EditText idInput = (EditText) findViewById2(R.id.wallet_input_idcard);
        EditTextBinding.bind(idInput, idCard);

        EditText nameInput = (EditText) findViewById2(R.id.wallet_input_real_name);
        EditTextBinding.bind(nameInput, realName);

        View goButton = findViewById2(R.id.go);

        // Merges change signals from both inputs and the submitting state, so the button state is
        // re-checked whenever either text or the submitting state changes.
        MediatorLiveData<Void> mediator = new MediatorLiveData<>();
        LiveDataHelper.forwardSignal(mediator, idCard);
        LiveDataHelper.forwardSignal(mediator, realName);
        // Any change to submitting, true or false, pushes a null signal. The observer ignores the
        // signal's value and reads all three sources itself.
        mediator.addSource(submitting, s -> mediator.setValue(null));
        mediator.observe(getViewLifecycleOwner(), signal -> {
            String rName = realName.getValue();
            String rId = idCard.getValue();
            Boolean state = submitting.getValue();

            // For example, with both texts filled and submitting null or false the button is
            // enabled. With submitting true, or with either text empty, it is disabled.
            boolean enabled = !TextUtils.isEmpty(rName)
                    && !TextUtils.isEmpty(rId)
                    && (state == null || !state);

            goButton.setEnabled(enabled);
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rName = realName.getValue();
                String rId = idCard.getValue();
                // Setting the flag first disables the button through the mediator, which blocks a
                // second submit while this one is pending.
                submitting.setValue(true);
                getViewModel(WalletViewModel.class)
                        .loadOrderInfo(rName, rId)
                        .observe(WalletOpenAccountFragment.this, r -> onSubmitResult(v, r));
            }

            private void onSubmitResult(View v, Result result) {
                KeyboardUtils.hideKeyboard(getActivity().getWindow().getDecorView());
                // The flag is cleared before the branch, so after a failure the button is enabled
                // again as long as both texts are still filled.
                submitting.setValue(false);
                if (result.isSuccess() && result.getData() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    ToastUtils.showToast(v.getContext(), result.getMessage());
                }
            }
        });
    }
}
