/*
 * Shows the balance of an opened wallet and sends the screen's buttons to recharge, cash-out,
 * info, password and card actions. The balance view is bound to a LiveData string, and each
 * non-null account value from the view model is formatted into that string. Recharge, cash-out and
 * info start activities. Password and card management show a loading dialog, call the view model
 * with the host activity, and observe the result to close the dialog and toast any failure.
 */
package com.cynolio.biz.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.biz.wallet.activity.WalletCashOutYeepayActivity;
import com.cynolio.biz.wallet.activity.WalletInfoActivity;
import com.cynolio.biz.wallet.activity.WalletRechargeActivity;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.common.binding.TextViewBinding;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.fragment.BaseFragment;
import com.cynolio.service.model.WalletBase;
import com.cynolio.service.response.Result;
import com.cynolio.viewmodel.WalletViewModel;

import java.util.Locale;

public class WalletIndexOpenedFragment extends BaseFragment {

    /**
     * Formatted balance text shown by the balance view. Only showBalance writes it, and the
     * binding in onViewCreated reads it.
     */
    private MutableLiveData<String> balance = new MutableLiveData<>();

    public static BaseFragment newInstance() {
        return new WalletIndexOpenedFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_index_opend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The balance text view follows the balance live data and is bound with this fragment's
        // view lifecycle as owner.
        new TextViewBinding((TextView) findViewById2(R.id.balance)).bind(getViewLifecycleOwner(), balance);
        findViewById2(R.id.btn_recharge).setOnClickListener(WalletIndexOpenedFragment::openRecharge);
        findViewById2(R.id.btn_cashout).setOnClickListener(WalletIndexOpenedFragment::openCashOut);

        final WalletViewModel vm = getViewModel(WalletViewModel.class);
        findViewById2(R.id.btn_manage_password).setOnClickListener(v -> managePassword(vm, v));
        findViewById2(R.id.btn_manage_card).setOnClickListener(v -> manageCard(vm, v));
        findViewById2(R.id.btn_manage_info).setOnClickListener(WalletIndexOpenedFragment::openInfo);

        // The account is observed with the view lifecycle owner, the same owner as the balance
        // binding, so both stop together when the view is destroyed.
        getViewModel(WalletViewModel.class).getAccountNow().observe(getViewLifecycleOwner(), this::showBalance);
    }

    private static void openRecharge(View view) {
        WalletRechargeActivity.start(view.getContext());
    }

    private static void openCashOut(View view) {
        WalletCashOutYeepayActivity.start(view.getContext());
    }

    private void managePassword(WalletViewModel vm, View view) {
        // The fragment may be detached when the click arrives. With no activity the click is
        // ignored, and no loading dialog is opened that nothing would close.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        DialogMaker.showLoading(view.getContext());
        // The result is observed with the activity, not the fragment, as lifecycle owner, so it
        // can still arrive after this fragment's view is gone.
        vm.managePassword(activity)
                .observe(activity, r -> WalletIndexOpenedFragment.onPasswordResult(view, r));
    }

    /**
     * The loading dialog is closed in both outcomes before success is checked. Only a failure
     * shows its message as a toast.
     */
    private static void onPasswordResult(View view, Result r) {
        DialogMaker.dismissLoading();
        if (r.isSuccess()) {
            return;
        }
        ToastUtils.showToast(view.getContext(), r.getMessage());
    }

    private void manageCard(WalletViewModel vm, View view) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        DialogMaker.showLoading(view.getContext());
        // Same flow as managePassword: the activity is the owner, and onCardResult closes the
        // dialog and toasts a failure.
        vm.manageCard(activity)
                .observe(activity, r -> WalletIndexOpenedFragment.onCardResult(view, r));
    }

    private static void onCardResult(View view, Result r) {
        DialogMaker.dismissLoading();
        if (r.isSuccess()) {
            return;
        }
        ToastUtils.showToast(view.getContext(), r.getMessage());
    }

    private static void openInfo(View view) {
        WalletInfoActivity.start(view.getContext());
    }

    private void showBalance(WalletBase b) {
        if (b != null) {
            // A null account leaves the last text in place. postValue hands the update to the main
            // thread. For a balance text of 12.50 the view shows "¥ 12.50".
            balance.postValue(String.format(Locale.CHINESE, "¥ %s", b.getBalanceText()));
        }
    }
}
