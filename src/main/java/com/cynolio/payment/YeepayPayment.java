/*
 * Runs wallet operations through a Yeepay web page and then confirms them. pay maps the scene to a
 * PaymentOperation and registers an observer on the activity's result store under
 * "payment_yeepay". It then opens YeepayWebView with that operation's request code. When a result
 * with that code comes back with RESULT_OK, the operation's query for the order decides the
 * outcome, and an accepted record is posted as success. A page that was left without OK, a failed
 * query, or a record that is not accepted are all posted as a client-error failure. Each scene
 * maps to its own operation class, with a request code from 11900 to 11905.
 */
package com.cynolio.payment;

import android.app.Activity;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.common.activity.ActivityResultStore;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.payment.yeepay.YeepayWebView;
import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.model.RecordDetail;
import com.cynolio.service.model.SimpleRecord;
import com.cynolio.service.model.TransferStatus;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.response.StatusInfo;
import com.cynolio.service.repo.WalletRepo;

public class YeepayPayment extends PaymentProvider {

    private final String orderNo;
    /**
     * Opaque parameters that are passed unchanged to YeepayWebView.start.
     */
    private final String webParams;
    private final WalletRepo repo;

    YeepayPayment(String orderNo, String webParams, WalletRepo repo) {
        this.orderNo = orderNo;
        this.webParams = webParams;
        this.repo = repo;
    }

    @Override
    public LiveData<Result<BaseRecord>> pay(final BaseActivity activity, PaymentFactory.PaymentScene scene) {
        final MutableLiveData<Result<BaseRecord>> liveData = new MutableLiveData<>();

        // Every current scene has a case, so null comes back only for a scene added later without
        // an operation; a null scene throws NullPointerException in the switch.
        final PaymentOperation operation = createOperation(scene, repo);
        if (operation != null) {
            // The observer is registered before the web page starts, so the page's result cannot
            // arrive before anyone is listening; the activity is passed as the observer's owner.
            activity.getResultStore().observeResult("payment_yeepay", activity, new Observer<ActivityResultStore.ActivityResult>() {
                @Override
                public void onChanged(ActivityResultStore.ActivityResult aar) {
                    // Results that carry another request code are ignored, so only the result of
                    // the page opened below is acted on.
                    if (aar.requestCode() == operation.getCode()) {
                        if (aar.resultCode() == Activity.RESULT_OK) {
                            // An OK from the page is confirmed by querying the order; success
                            // needs a successful result whose data is non-null and accepted, and
                            // anything else is posted as a cancellation.
                            operation.query(orderNo).observe(activity, new Observer<Result<BaseRecord>>() {
                                @Override
                                public void onChanged(Result<BaseRecord> rawResult) {
                                    if (rawResult.isSuccess() && rawResult.getData() != null &&
                                            rawResult.getData().isAccepted()) {
                                        liveData.postValue(Result.success(rawResult.getData()));
                                    } else {
                                        liveData.postValue(Result.failure(ErrorCode.CLIENT_ERROR.getCode(), "主动取消"));
                                    }
                                }
                            });
                        } else {
                            // Any result code other than RESULT_OK, for example when the user
                            // backs out of the page, is reported as a cancellation with the
                            // client-error code.
                            liveData.postValue(Result.failure(ErrorCode.CLIENT_ERROR.getCode(), "主动取消"));
                        }
                    }
                }
            });
            // The request code passed here is the one the observer above matches, which ties this
            // page's result to this operation.
            YeepayWebView.start(activity, webParams, scene, operation.getCode());
        } else {
            // The LiveData is still returned, already holding the not-supported failure, so
            // callers observe it the same way as in the normal path.
            liveData.postValue(Result.failure(ErrorCode.CLIENT_ERROR.getCode(), "操作不支持"));
        }
        return liveData;
    }


    private static PaymentOperation createOperation(PaymentFactory.PaymentScene scene, WalletRepo repo) {
        switch (scene) {
            case Recharge:
                return new RechargeOperation(repo);
            case Cashout:
                return new CashoutOperation(repo);
            case Redpacket:
                return new RedpacketOperation(repo);
            case ManagePwd:
                return new ManagePwdOperation(repo);
            case ManageCard:
                return new ManageCardOperation(repo);
            case Transfer:
                return new TransferOperation(repo);
            default:
                return null;
        }
    }

    /**
     * 自由转账
     */
    private static class TransferOperation extends PaymentOperation {

        TransferOperation(WalletRepo repo) {
            super(repo);
        }

        @Override
        LiveData<Result<BaseRecord>> query(String orderNo) {
            // Converts the repository's RecordDetail result into the BaseRecord form that pay
            // expects, keeping the code and message when it fails.
            return Transformations.map(repo.getPlugin().fetchBankName(orderNo),
                    new Function<Result<RecordDetail>, Result<BaseRecord>>() {
                        @Override
                        public Result<BaseRecord> apply(Result<RecordDetail> response) {
                            if (response.isSuccess()) {
                                return Result.success(response.getData());
                            } else {
                                return Result.failure(response.getCode(), response.getMessage());
                            }
                        }
                    });
        }

        @Override
        int getCode() {
            // The request code of each operation must differ from the others, because pay matches
            // returned results by this value alone.
            return 11905;
        }
    }

    /**
     * 管理绑定卡
     */
    private static class ManageCardOperation extends PaymentOperation {

        ManageCardOperation(WalletRepo repo) {
            super(repo);
        }

        @Override
        LiveData<Result<BaseRecord>> query(String orderNo) {
            // Card management has nothing to look up, so an accepted record with a success status
            // comes back at once, and pay reports success whenever the page returned OK.
            SimpleRecord record = new SimpleRecord();
            record.setStatus(TransferStatus.ACCEPTED);
            return LiveDataHelper.postedValue(
                    new Result<BaseRecord>(
                            new StatusInfo(ErrorCode.SUCCESS.getCode()),
                            record));
        }

        @Override
        int getCode() {
            return 11904;
        }
    }

    /**
     * 修改支付密码
     */
    private static class ManagePwdOperation extends PaymentOperation {

        ManagePwdOperation(WalletRepo repo) {
            super(repo);
        }

        @Override
        LiveData<Result<BaseRecord>> query(String orderNo) {
            // As with card management, a password change is confirmed by the page alone: a
            // ready-made accepted result is returned without querying the repository.
            SimpleRecord record = new SimpleRecord();
            record.setStatus(TransferStatus.ACCEPTED);
            return LiveDataHelper.postedValue(
                    new Result<BaseRecord>(
                            new StatusInfo(ErrorCode.SUCCESS.getCode()),
                            record));
        }

        @Override
        int getCode() {
            return 11903;
        }
    }

    /**
     * 红包
     */
    private static class RedpacketOperation extends PaymentOperation {

        RedpacketOperation(WalletRepo repo) {
            super(repo);
        }

        @Override
        LiveData<Result<BaseRecord>> query(String orderNo) {
            // Delegates to the plugin's fetchBankCard with the order number and returns its
            // LiveData unchanged, so pay checks that record's accepted state.
            return repo.getPlugin().fetchBankCard(orderNo);
        }

        @Override
        int getCode() {
            return 11902;
        }
    }


    /**
     * 提现
     */
    private static class CashoutOperation extends PaymentOperation {

        CashoutOperation(WalletRepo repo) {
            super(repo);
        }

        @Override
        LiveData<Result<BaseRecord>> query(String orderNo) {
            // Delegates to the plugin's fetchBankList with the order number and returns its
            // LiveData unchanged.
            return repo.getPlugin().fetchBankList(orderNo);
        }

        @Override
        int getCode() {
            return 11901;
        }
    }

    /**
     * 充值
     */
    private static class RechargeOperation extends PaymentOperation {

        RechargeOperation(WalletRepo repo) {
            super(repo);
        }

        @Override
        LiveData<Result<BaseRecord>> query(String orderNo) {
            // Delegates to the plugin's fetchCardList with the order number and returns its
            // LiveData unchanged, so pay's accepted check applies directly to that record.
            return repo.getPlugin().fetchCardList(orderNo);
        }

        @Override
        int getCode() {
            return 11900;
        }
    }
}
