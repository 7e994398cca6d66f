/*
 * Exposes wallet, red-packet and payment calls of the wallet repository's plugin as LiveData for
 * the UI. Red-packet flows chain two requests with switchMap: a status or claim request first,
 * then a detail request, whose results are merged into one view-state Result. Payment flows first
 * ask the plugin to create an order, copy the returned order number and token into a
 * PaymentRequest, and then run PaymentFactory's payment with them. The same PaymentRequest object
 * is mutated along the way and emitted at the end, whether it holds a wallet record or an error.
 * Any failing step becomes a failure Result or an error status instead of continuing the chain.
 */
package com.cynolio.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.ServerEnv;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.payment.PaymentFactory;
import com.cynolio.service.model.RedpacketType;
import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.model.RecordDetail;
import com.cynolio.service.model.TradeHistory;
import com.cynolio.service.model.WalletBase;
import com.cynolio.service.model.PaymentInit;
import com.cynolio.service.model.RedpacketDetail;
import com.cynolio.service.model.RedpacketStatus;
import com.cynolio.service.model.RedpacketViewState;
import com.cynolio.service.model.RedpacketStatusSource;
import com.cynolio.service.model.RedpacketStatusHolder;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.response.StatusInfo;
import com.cynolio.service.repo.WalletRepo;
import com.cynolio.service.viewmodel.BaseViewModel;

public class WalletViewModel extends BaseViewModel {

    private final WalletRepo walletRepo;
    /**
     * Read once at construction. buildTransferResult uses this field, while the redpacket flows
     * read walletRepo.getCurrentUserId() when each call is made.
     */
    private final long userId;

    public WalletViewModel(@NonNull Application application) {
        super(application);
        walletRepo = appEnv.getWalletRepo();
        userId = appEnv.getCurrentUserId();
    }

    public LiveData<Result<Long>> getBalance() {
        return walletRepo.getPlugin().getBalance();
    }

    public LiveData<Result<Boolean>> isPasswordSet() {
        return walletRepo.getPlugin().hasAccount();
    }

    public Result<Boolean> isPasswordSetNow() {
        return walletRepo.getPlugin().hasAccountNow();
    }

    public LiveData<Result<TradeHistory>> loadRedpacketDetail(long userId, long loadId, long requestId) {
        return walletRepo.getPlugin().fetchTransferFee(userId, loadId, requestId);
    }

    public LiveData<Result<String>> loadOrderInfo(String id, String type) {
        return walletRepo.getPlugin().queryTransferResult(id, type);
    }

    public LiveData<WalletBase> getAccountNow() {
        return walletRepo.getPlugin().getAccountLive();
    }

    public LiveData<Result<WalletBase>> getAccount() {
        return walletRepo.getPlugin().getAccountResult();
    }

    public void refreshWallet() {
        walletRepo.getPlugin().requestRefresh();
    }

    public MutableLiveData<Result<Void>> chargeWallet(long amount) {
        // The first argument is built from the amount, so an amount of 500 gives
        // "charge_internal_500".
        return walletRepo.getPlugin().bindCard("charge_internal_" + amount, amount);
    }

    public MutableLiveData<Result<RedpacketStatus>> loadRedpacketInfo(String keyId) {
        return walletRepo.getPlugin().fetchRedpacketInfo(keyId);
    }

    private MutableLiveData<Result<RedpacketStatusSource>> loadRedpacketGrabResult(String redpacketId, long senderId, String orderNo) {
        return walletRepo.getPlugin().fetchRedpacketClaim(redpacketId, senderId, orderNo);
    }

    public MutableLiveData<Result<RedpacketDetail>> grabRedpacket(String orderNo, String token, RedpacketType type) {
        return walletRepo.getPlugin().fetchRedpacketStatus(orderNo, token, type);
    }

    public LiveData<Result<RedpacketViewState>> sendRedpacket(String orderNO, String token, RedpacketType type) {
        long id = walletRepo.getCurrentUserId();
        WalletViewModel model = this;
        // The user id is read before the status request starts. switchMap drops the previous inner
        // detail source whenever a new status result arrives.
        return Transformations.switchMap(loadRedpacketInfo(orderNO), status -> model.onRedpacketInfoLoaded(orderNO, token, type, id, status));
    }

    private LiveData onRedpacketInfoLoaded(String orderNo, String token, RedpacketType type,
                                           long userId, Result<RedpacketStatus> ret) {
        // The detail request runs only after a status with data; otherwise that result's code and
        // message are re-emitted as a failure.
        if (ret.isSuccess() && ret.getData() != null) {
            RedpacketStatus status = ret.getData();
            return Transformations.map(grabRedpacket(orderNo, token, type), dt -> buildRedpacketResult(userId, status, dt));
        } else {
            return LiveDataHelper.postedValue(Result.failure(ret.getCode(), ret.getMessage()));
        }
    }

    private static Result buildRedpacketResult(long userId, RedpacketStatus status, Result<RedpacketDetail> dt) {
        if (dt.isSuccess() && dt.getData() != null) {
            // Combines the status from the first request with the detail from the second; a failed
            // detail replaces the whole result with its own code and message.
            return Result.success(new RedpacketViewState(userId, status, dt.getData()));
        } else {
            return Result.failure(dt.getCode(), dt.getMessage());
        }
    }

    public LiveData<Result<RedpacketViewState>> sendGroupRedpacket(String orderNo, String token, RedpacketType type) {
        long id = walletRepo.getCurrentUserId();
        WalletViewModel model = this;
        return Transformations.switchMap(loadRedpacketInfo(orderNo), ret -> model.onGroupRedpacketInfoLoaded(id, orderNo, token, type, ret));
    }

    private LiveData onGroupRedpacketInfoLoaded(long userId, String orderNo, String token,
                                                RedpacketType type, Result<RedpacketStatus> ret) {
        if (ret.isSuccess() && ret.getData() != null) {
            // A finished group packet emits a view state with a null detail and skips the detail
            // request entirely.
            if (ret.getData().isDone()) {
                return LiveDataHelper.postedValue(Result.success(new RedpacketViewState(userId, ret.getData(), null)));
            }

            RedpacketStatus status = ret.getData();
            return Transformations.map(grabRedpacket(orderNo, token, type), dtRet -> buildGroupRedpacket(userId, status, dtRet));
        } else {
            return LiveDataHelper.postedValue(Result.failure(ret.getCode(), ret.getMessage()));
        }
    }

    private static Result buildGroupRedpacket(long userId, RedpacketStatus status, Result<RedpacketDetail> dtRet) {
        if (dtRet.isSuccess() && dtRet.getData() != null) {
            return Result.success(new RedpacketViewState(userId, status, dtRet.getData()));
        } else {
            return Result.failure(dtRet.getCode(), dtRet.getMessage());
        }
    }

    public LiveData<Result<RedpacketStatusHolder>> sendTransfer(String value, String orderNo, long senderId,
                                                                String tips, RedpacketType type) {
        WalletViewModel model = this;
        // value is sent as the red-packet id of the claim request and later as the order number of
        // the detail request, while orderNo is sent as its token and tips as the claim's order
        // number.
        return Transformations.switchMap(loadRedpacketGrabResult(value, senderId, tips), ret -> model.onTransferInfoLoaded(value, orderNo, type, ret));
    }

    private LiveData onTransferInfoLoaded(String value, String orderNo, RedpacketType type,
                                          Result<RedpacketStatusSource> ret) {
        if (ret.isSuccess() && ret.getData() != null) {
            WalletViewModel model = this;
            // The result pairs the claim data from the first request with the detail from the
            // second.
            return Transformations.map(grabRedpacket(value, orderNo, type), dtRet -> model.buildTransferResult(ret, dtRet));
        } else {
            return LiveDataHelper.postedValue(new Result(new StatusInfo(ret.getCode(), ret.getMessage())));
        }
    }

    private Result buildTransferResult(Result<RedpacketStatusSource> ret, Result<RedpacketDetail> dtRet) {
        if (dtRet.isSuccess() && dtRet.getData() != null) {
            return Result.success(new RedpacketStatusHolder(userId, ret.getData(), dtRet.getData()));
        } else {
            return Result.failure(dtRet.getCode(), dtRet.getMessage());
        }
    }

    public LiveData<PaymentRequest> transferToWallet(BaseActivity activity, String orderNo, long amount,
                                                     long expire, String orderTitle) {
        PaymentRequest req = new PaymentRequest(activity, amount, PaymentFactory.PaymentScene.Transfer);
        WalletViewModel model = this;
        // req is created before the order request and captured by the lambda, so the object
        // emitted at the end is this same instance.
        return Transformations.switchMap(walletRepo.getPlugin().transferWithLimit(orderNo, amount, expire, orderTitle), ret -> model.onTransferResult(req, ret));
    }

    private LiveData onTransferResult(PaymentRequest req, Result<PaymentInit> ret) {
        // On success the order number and token are stored before launchPayment reads them. On
        // failure the code is mapped to an ErrorCode whose own message is used, except for
        // NO_RESPONSE, which keeps the message returned with the result.
        if (ret.isSuccess() && ret.getData() != null) {
            PaymentInit init = ret.getData();
            req.setOrder(init.getOrderNo(), init.getToken());
            return launchPayment(req);
        } else {
            ErrorCode ec = ErrorCode.fromCode(ret.getCode());
            String errMsg = ec != ErrorCode.NO_RESPONSE ? ec.getMessage() : ret.getMessage();
            req.setError(PaymentStatus.ERR_CREATE, errMsg);
            return LiveDataHelper.postedValue(req);
        }
    }

    public LiveData<PaymentRequest> recharge(BaseActivity activity, long amount, String channel) {
        PaymentRequest req = new PaymentRequest(activity, amount, PaymentFactory.PaymentScene.Recharge);
        WalletViewModel model = this;
        // For an amount of 1000 the first argument is "charge_yeepay_1000"; the last argument is
        // passed as null.
        return Transformations.switchMap(walletRepo.getPlugin().fetchWithdraw("charge_yeepay_" + amount, amount, channel, null), ret -> model.onRechargeResult(req, ret));
    }

    private LiveData onRechargeResult(PaymentRequest req, Result<PaymentInit> ret) {
        // Same handling as onTransferResult: start payment on success, otherwise set ERR_CREATE
        // with the same message choice.
        if (ret.isSuccess() && ret.getData() != null) {
            PaymentInit init = ret.getData();
            req.setOrder(init.getOrderNo(), init.getToken());
            return launchPayment(req);
        } else {
            ErrorCode ec = ErrorCode.fromCode(ret.getCode());
            String errMsg = ec != ErrorCode.NO_RESPONSE ? ec.getMessage() : ret.getMessage();
            req.setError(PaymentStatus.ERR_CREATE, errMsg);
            return LiveDataHelper.postedValue(req);
        }
    }

    public LiveData<PaymentRequest> cashout(BaseActivity activity, long amount) {
        PaymentRequest req = new PaymentRequest(activity, amount, PaymentFactory.PaymentScene.Cashout);
        WalletViewModel model = this;
        // For an amount of 200 the first argument is "cashout_yeepay_200".
        return Transformations.switchMap(walletRepo.getPlugin().fetchTransfer("cashout_yeepay_" + amount, amount), ret -> model.onCashoutResult(req, ret));
    }

    private LiveData onCashoutResult(PaymentRequest req, Result<PaymentInit> ret) {
        // Same success and error handling as the transfer and recharge flows.
        if (ret.isSuccess() && ret.getData() != null) {
            PaymentInit init = ret.getData();
            req.setOrder(init.getOrderNo(), init.getToken());
            return launchPayment(req);
        } else {
            ErrorCode ec = ErrorCode.fromCode(ret.getCode());
            String errMsg = ec != ErrorCode.NO_RESPONSE ? ec.getMessage() : ret.getMessage();
            req.setError(PaymentStatus.ERR_CREATE, errMsg);
            return LiveDataHelper.postedValue(req);
        }
    }

    public LiveData<PaymentRequest> payRedpacket(BaseActivity activity, long userId, String uid, int sendNum,
                                               int coinAmount, RedpacketType type) {
        // Unlike the other payment flows, the request's id is sendNum, not an amount. The userId
        // parameter hides the field of the same name.
        PaymentRequest req = new PaymentRequest(activity, sendNum, PaymentFactory.PaymentScene.Redpacket);
        WalletViewModel model = this;
        return Transformations.switchMap(walletRepo.getPlugin().sendRedpacket(userId, uid, sendNum, coinAmount, type), ret -> model.onRedpacketPayResult(req, ret));
    }

    private LiveData onRedpacketPayResult(PaymentRequest req, Result<PaymentInit> ret) {
        // Same handling as the other order-creation callbacks.
        if (ret.isSuccess() && ret.getData() != null) {
            PaymentInit init = ret.getData();
            req.setOrder(init.getOrderNo(), init.getToken());
            return launchPayment(req);
        } else {
            ErrorCode ec = ErrorCode.fromCode(ret.getCode());
            String errMsg = ec != ErrorCode.NO_RESPONSE ? ec.getMessage() : ret.getMessage();
            req.setError(PaymentStatus.ERR_CREATE, errMsg);
            return LiveDataHelper.postedValue(req);
        }
    }

    public LiveData<Result<BaseRecord>> managePassword(BaseActivity activity) {
        WalletViewModel model = this;
        return Transformations.switchMap(walletRepo.getPlugin().fetchPublicKey(), ret -> model.onManagePasswordResult(activity, ret));
    }

    private LiveData onManagePasswordResult(BaseActivity activity, Result<String> ret) {
        // Only isSuccess is checked here. The fetched key is passed as the token with "pwd" in the
        // order-number slot, and the payment's LiveData is returned as is.
        if (ret.isSuccess()) {
            return PaymentFactory.create(ServerEnv.getPayChannel(), "pwd", ret.getData(), walletRepo).pay(activity, PaymentFactory.PaymentScene.ManagePwd);
        } else {
            return LiveDataHelper.postedValue(new Result(new StatusInfo(ret.getCode(), ret.getMessage())));
        }
    }

    public LiveData<Result<BaseRecord>> manageCard(BaseActivity activity) {
        WalletViewModel model = this;
        return Transformations.switchMap(walletRepo.getPlugin().fetchSecretKey(), ret -> model.onManageCardResult(activity, ret));
    }

    private LiveData onManageCardResult(BaseActivity activity, Result<String> ret) {
        // Same as the password flow, but with the fetched secret key and "card".
        if (ret.isSuccess()) {
            return PaymentFactory.create(ServerEnv.getPayChannel(), "card", ret.getData(), walletRepo).pay(activity, PaymentFactory.PaymentScene.ManageCard);
        } else {
            return LiveDataHelper.postedValue(new Result(new StatusInfo(ret.getCode(), ret.getMessage())));
        }
    }

    private LiveData<PaymentRequest> launchPayment(PaymentRequest req) {
        // Reads req.orderNo and req.orderToken, so it must run only after setOrder; the pay
        // channel is read from ServerEnv on each call.
        return Transformations.map(PaymentFactory.create(ServerEnv.getPayChannel(), req.orderNo, req.orderToken, walletRepo).pay(req.activity, req.scene), ret -> onPaymentResult(req, ret));
    }

    private static PaymentRequest onPaymentResult(PaymentRequest req, Result<BaseRecord> ret) {
        // Mutates and returns the same req, so a success sets OK with the record, and a failure
        // sets ERR_SDK with the payment's message.
        if (ret.isSuccess()) {
            req.setWallet(ret.getData());
        } else {
            req.setError(PaymentStatus.ERR_SDK, ret.getMessage());
        }

        return req;
    }

    public LiveData<Result<RecordDetail>> getBankCard(String channel) {
        return walletRepo.getPlugin().fetchBankName(channel);
    }

    public LiveData<Result<RecordDetail>> getBankCardDetail(String channel, String tips) {
        return walletRepo.getPlugin().fetchBankInfo(channel, tips);
    }

    /**
     * Mutable state for one payment attempt. Status stays null until setWallet or setError runs,
     * so isSuccess is false while the order or payment is still pending.
     */
    public static class PaymentRequest {

        private final BaseActivity activity;
        /**
         * Holds the amount for transfer, recharge and cashout, and sendNum for red packets.
         */
        private final long id;
        private final PaymentFactory.PaymentScene scene;
        /**
         * Both stay null until order creation succeeds.
         */
        private String orderNo;
        private String orderToken;
        private String errorMessage;
        private PaymentStatus status;
        private BaseRecord wallet;

        PaymentRequest(BaseActivity activity, long id, PaymentFactory.PaymentScene scene) {
            this.activity = activity;
            this.id = id;
            this.scene = scene;
        }

        void setOrder(String orderNo, String token) {
            this.orderNo = orderNo;
            this.orderToken = token;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getOrderNo() {
            return orderNo;
        }

        void setWallet(BaseRecord wallet) {
            this.status = PaymentStatus.OK;
            this.wallet = wallet;
        }

        void setError(PaymentStatus statusErr, String message) {
            this.status = statusErr;
            this.errorMessage = message;
        }

        public long getBalance() {
            // Returns 0 until a record is set, and otherwise the record's getTime value.
            if (wallet == null) return 0;
            return wallet.getTime();
        }

        public boolean isSuccess() {
            return status == PaymentStatus.OK;
        }
    }

    public enum PaymentStatus {
        /**
         * ERR_CREATE marks a failed order-creation request; ERR_SDK marks a failed payment step
         * after the order existed.
         */
        OK, ERR_CREATE, ERR_SDK
    }
}
