/*
 * Base type for payment channels, each of which reports the outcome of pay as LiveData. The nested
 * PaymentOperation pairs a request code with a lookup, by order number through a wallet
 * repository, of the business result of one operation.
 */
package com.cynolio.payment;

import androidx.lifecycle.LiveData;

import com.cynolio.common.activity.BaseActivity;
import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.response.Result;
import com.cynolio.service.repo.WalletRepo;

/**
 * 支付供应商
 */
public abstract class PaymentProvider {


    /**
     * 拉起支付
     *
     * @param activity 宿主
     * @param scene    支付场景
     * @return 支付结果
     */
    public abstract LiveData<Result<BaseRecord>> pay(BaseActivity activity, PaymentFactory.PaymentScene scene);


    abstract static class PaymentOperation {
        final WalletRepo repo;

        PaymentOperation(WalletRepo repo) {
            this.repo = repo;
        }

        abstract int getCode();

        /**
         * 查询各个业务的结果
         *
         * @return 操作结果
         */
        abstract LiveData<Result<BaseRecord>> query(String orderNo);
    }
}
