/*
 * Payment provider that PaymentFactory creates for the overseas channel. It keeps the order
 * number, the order info and the wallet repository it is given at construction.
 */
package com.cynolio.payment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.common.activity.BaseActivity;
import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.response.Result;
import com.cynolio.service.repo.WalletRepo;

/**
 * 海外市场支付
 */
public class OverseasPayment extends PaymentProvider {
    private final String orderNo;
    private final String orderInfo;
    private final WalletRepo repo;

    public OverseasPayment(String orderNo, String orderInfo, WalletRepo repo) {
        this.orderNo = orderNo;
        this.orderInfo = orderInfo;
        this.repo = repo;
    }


    @Override
    public LiveData<Result<BaseRecord>> pay(BaseActivity activity, PaymentFactory.PaymentScene scene) {
        MutableLiveData<Result<BaseRecord>> liveData = new MutableLiveData<>();
        return null;
    }
}
