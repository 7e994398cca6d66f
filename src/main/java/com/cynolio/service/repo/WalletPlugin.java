/*
 * Base class for per-channel wallet backends. It keeps the account state shared by every channel
 * and adds limit checks and caching on top of abstract request methods that subclasses implement
 * with a RequestDispatcher. Account data flows one way: requestRefresh posts to clearTrigger,
 * whose lifecycle-bound observer calls loadAccount. loadAccount fetches the account, updates
 * hasAccountLive and balanceLive in handleAccountUpdate, then publishes the raw result to
 * accountResultLive and accountLive. getBalance, hasAccount and hasAccountNow answer from those
 * cached values when they can, and otherwise trigger a refresh and use the account results that
 * follow. transferWithLimit fetches the transfer limit, caches it after a success, and calls
 * fetchTransferWithFee only when the amount is within it.
 */
package com.cynolio.service.repo;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.ServerEnv;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.model.PaymentInit;
import com.cynolio.service.model.RecordDetail;
import com.cynolio.service.model.RedpacketDetail;
import com.cynolio.service.model.RedpacketStatus;
import com.cynolio.service.model.RedpacketStatusSource;
import com.cynolio.service.model.RedpacketType;
import com.cynolio.service.model.TradeHistory;
import com.cynolio.service.model.TransferLimit;
import com.cynolio.service.model.WalletBase;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.RequestDispatcher;
import com.cynolio.service.util.MoneyFormat;

public abstract class WalletPlugin {

    /**
     * Fixed at construction; it is the id passed to fetchAccount on every refresh.
     */
    private final long accountId;
    /**
     * Carries no data. Each post of null counts as one refresh request for the observer set up in
     * the constructor.
     */
    private MutableLiveData<Void> clearTrigger = new MutableLiveData<>();
    /**
     * Null until the first account fetch or a successful transfer query. After that it is true or
     * false, or re-posted unchanged when a fetch fails for another reason.
     */
    private MutableLiveData<Boolean> hasAccountLive = new MutableLiveData<>();
    /**
     * Holds the balance as a long scaled by 100 from the account's balance text. It is null before
     * the first fetch and after the server reports no account.
     */
    private MutableLiveData<Long> balanceLive = new MutableLiveData<>();
    /**
     * Holds the last raw account result from loadAccount, whether success or failure; getBalance
     * and hasAccount build their replies from it.
     */
    private MutableLiveData<Result<WalletBase>> accountResultLive = new MutableLiveData<>();
    private MutableLiveData<WalletBase> accountLive = new MutableLiveData<>();
    /**
     * Holds the last successful transfer-limit result. Once it is set, currentTransferLimit serves
     * it and no further limit fetch is made.
     */
    private Result<TransferLimit> cachedResult;
    /**
     * Package-private so subclasses can hand it their result holders.
     */
    final RequestDispatcher walletApi;

    WalletPlugin(LifecycleOwner lifecycleOwner, RequestDispatcher service, long accountId) {
        this.walletApi = service;
        this.accountId = accountId;
        // The trigger is passed to LiveDataHelper.debounceMillis with 300 ms before the observer
        // is attached. Refresh requests therefore reach loadAccount only after passing through
        // that helper.
        LiveDataHelper.debounceMillis(clearTrigger, 300L);
        // Bound to the lifecycle owner, so refreshes run only while the owner is at least STARTED
        // and stop for good once it is DESTROYED. A request posted while the owner is inactive is
        // delivered, as the latest value only, when it becomes active.
        clearTrigger.observe(lifecycleOwner, (toClear) -> loadAccount());
    }

    long getAccountId() {
        return accountId;
    }

    /**
     * Maps the fetchSmsCode result, and a success with data marks the account as existing. The
     * map, and so that side effect, runs only while the returned LiveData has an active observer.
     */
    public final LiveData<Result<String>> queryTransferResult(String passcode, String channel) {
        LiveData<Result<String>> source = fetchSmsCode(passcode, channel);
        return Transformations.map(source, result -> updateHasAccount(result));
    }

    private Result updateHasAccount(Result result) {
        if (result.isSuccess() && result.getData() != null) {
            hasAccountLive.postValue(true);
        }
        return result;
    }

    /**
     * Fast path: a cached balance comes back as a one-value LiveData with no request. Otherwise a
     * refresh is posted, and the caller gets accountResultLive wrapped by
     * LiveDataHelper.skipInitial, with each result mapped to a balance or a failure.
     */
    public LiveData<Result<Long>> getBalance() {
        if (balanceLive.getValue() != null) {
            Result<Long> result = Result.success(balanceLive.getValue());
            return LiveDataHelper.valueOf(result);
        } else {
            requestRefresh();
            LiveData<Result<WalletBase>> skipResult = LiveDataHelper.skipInitial(accountResultLive);
            LiveData<Result<Long>> balanceLiveData = Transformations.map(skipResult, result -> toBalanceResult(result));
            return balanceLiveData;
        }
    }

    /**
     * On success the balance text goes through MoneyFormat.multiplyToLong with factor 100, the
     * same conversion handleAccountUpdate uses. A failure keeps its code and message and carries
     * no data.
     */
    private static Result toBalanceResult(Result result) {
        if (result.isSuccess()) {
            WalletBase account = (WalletBase) result.getData();
            String centsText = account.getBalanceText();
            long balance = MoneyFormat.multiplyToLong(centsText, 100);
            return Result.success(balance);
        } else {
            return Result.failure(result.getCode(), result.getMessage());
        }
    }

    /**
     * Only a cached true short-circuits. A cached false or null still triggers a refresh, so an
     * account created since the last fetch is picked up.
     */
    public LiveData<Result<Boolean>> hasAccount() {
        Boolean hasAccount = hasAccountLive.getValue();

        if (hasAccount != null && hasAccount) {
            return LiveDataHelper.valueOf(Result.success(hasAccount));
        } else {
            requestRefresh();
            LiveData<Result<WalletBase>> skipResult = LiveDataHelper.skipInitial(accountResultLive);
            return Transformations.map(skipResult, result -> toHasAccountResult(result));
        }
    }

    /**
     * A WALLET_NO_ACCOUNT failure becomes success(false), so callers can tell a missing wallet
     * from real errors. Real errors keep their code and message.
     */
    private static Result toHasAccountResult(Result result) {
        if (result.isSuccess()) {
            return Result.success(true);
        } else {
            int codeFailure = result.getCode();
            if (codeFailure == ErrorCode.WALLET_NO_ACCOUNT.getCode()) {
                return Result.success(false);
            }
            return Result.failure(result.getCode(), result.getMessage());
        }
    }

    abstract LiveData<Result<WalletBase>> fetchAccount(long userId);

    public LiveData<Result<WalletBase>> getAccountResult() {
        return accountResultLive;
    }

    public LiveData<WalletBase> getAccountLive() {
        return accountLive;
    }

    /**
     * Uses postValue, so it may be called from any thread. Several calls before the main thread
     * dispatches collapse into one delivery.
     */
    public void requestRefresh() {
        clearTrigger.postValue(null);
    }

    /**
     * Each refresh builds a new mapped source, so every refresh issues a new fetchAccount call.
     * handleAccountUpdate runs inside that map before applyAccountResult receives the same result.
     */
    private void loadAccount() {
        LiveDataHelper.observeForeverOnce(observeAccount(), (MutableLiveData) -> applyAccountResult(MutableLiveData));
    }

    /**
     * accountResultLive receives every result, failures included. accountLive changes only on a
     * success with data, so it keeps the last good account across failed refreshes.
     */
    private void applyAccountResult(Result result) {
        accountResultLive.postValue(result);
        if (result.isSuccess() && result.getData() != null) {
            accountLive.postValue((WalletBase) result.getData());
        }
    }

    private LiveData<Result<WalletBase>> observeAccount() {
        return Transformations.map(fetchAccount(getAccountId()), result -> handleAccountUpdate(result));
    }

    /**
     * On success it marks the account as existing and caches the scaled balance. On
     * WALLET_NO_ACCOUNT it records false and clears the balance. Any other failure re-posts the
     * current values, so observers are notified again with the state they already had rather than
     * a cleared one. The result itself passes through unchanged.
     */
    private Result handleAccountUpdate(Result result) {
        if (result.isSuccess()) {
            hasAccountLive.postValue(true);

            WalletBase account = (WalletBase) result.getData();
            String centsText = account.getBalanceText();
            long balance = MoneyFormat.multiplyToLong(centsText, 100);
            balanceLive.postValue(balance);

        } else {
            int codeFailure = result.getCode();
            if (codeFailure == ErrorCode.WALLET_NO_ACCOUNT.getCode()) {
                hasAccountLive.postValue(false);
                balanceLive.postValue(null);
            } else {
                hasAccountLive.postValue(hasAccountLive.getValue());
                balanceLive.postValue(balanceLive.getValue());
            }
        }
        return result;
    }

    public abstract MutableLiveData<Result<Void>> bindCard(String appId, long userId);
    public abstract LiveData<Result<BaseRecord>> fetchCardList(String appId);

    public abstract MutableLiveData<Result<PaymentInit>> fetchTransfer(String payee, long amount);
    public abstract MutableLiveData<Result<PaymentInit>> fetchWithdraw(String payee, long amount, String remark, String cardId);

    public abstract MutableLiveData<Result<RedpacketStatus>> fetchRedpacketInfo(String thirdPartyPayId);
    public abstract MutableLiveData<Result<RedpacketStatusSource>> fetchRedpacketClaim(String channelId, long id, String code);
    public abstract MutableLiveData<Result<RedpacketDetail>> fetchRedpacketStatus(String payee, String type, RedpacketType redpacketType);

    public abstract MutableLiveData<Result<BaseRecord>> fetchBankCard(String number);
    public abstract MutableLiveData<Result<RecordDetail>> fetchBankInfo(String bank, String type);
    public abstract MutableLiveData<Result<RecordDetail>> fetchBankName(String appId);

    public abstract MutableLiveData<Result<BaseRecord>> fetchBankList(String appId);
    public abstract LiveData<Result<String>> fetchPublicKey();
    public abstract LiveData<Result<String>> fetchSecretKey();
    abstract LiveData<Result<String>> fetchSmsCode(String code, String passcode);

    public abstract LiveData<Result<TradeHistory>> fetchTransferFee(long id, long type, long remark);
    abstract MutableLiveData<Result<TransferLimit>> fetchTradeConfig();
    abstract MutableLiveData<Result<PaymentInit>> fetchTransferWithFee(String payee, long amount, long fee, String remark);

    public abstract MutableLiveData<Result<PaymentInit>> sendRedpacket(long i, String payee, int amount, int fee, RedpacketType transferEach);

    /**
     * Only a non-null successful result is cached. A failure leaves the cache empty, so the next
     * transfer fetches the limit again.
     */
    private Result cacheTransferLimit(Result result) {
        if (result != null) {
            if (result.isSuccess()) {
                this.cachedResult = result;
            }
        }
        return result;
    }

    private LiveData<Result<TransferLimit>> transferLimitSource() {
        return Transformations.map(fetchTradeConfig(), result -> cacheTransferLimit(result));
    }

    /**
     * The long memo argument is the value compared with the limit and sent as the transfer amount,
     * and the String amount argument is sent as the payee, following checkLimitAndTransfer's
     * parameter order. switchMap swaps in a new inner source each time the limit source emits.
     */
    public final LiveData<Result<PaymentInit>> transferWithLimit(String amount, long memo, long fee, String remark) {
        LiveData<Result<TransferLimit>> limitSource = currentTransferLimit();
        return Transformations.switchMap(limitSource, result -> checkLimitAndTransfer(memo, amount, fee, remark, result));
    }

    /**
     * Checks run in order. A missing result or missing limit data yields a NET_UNAVAILABLE
     * failure, and a failed limit fetch passes its code and message on. Only an amount within the
     * limit reaches fetchTransferWithFee.
     */
    private LiveData checkLimitAndTransfer(long amount, String payee, long fee, String remark, Result result) {
        if (result == null) {
            result = Result.failure(ErrorCode.NET_UNAVAILABLE.getCode(), ErrorCode.NET_UNAVAILABLE.getMessage());
            return LiveDataHelper.postedValue(result);
        }
        if (!result.isSuccess()) {
            // 当前交易限额获取失败
            result = Result.failure(result.getCode(), result.getMessage());
            return LiveDataHelper.postedValue(result);
        }
        TransferLimit rate = (TransferLimit) result.getData();
        if (rate == null) {
            result = Result.failure(ErrorCode.NET_UNAVAILABLE.getCode(), ErrorCode.NET_UNAVAILABLE.getMessage());
            return LiveDataHelper.postedValue(result);
        }

        // 当前金额大于相关的限额，不满足转账条件
        if (amount > rate.getMaxPerTransfer()) {
            // The comparison is strict, so with a limit of 50000 an amount of 50000 goes through
            // and 50001 is refused. The message shows the limit divided by 100 with two decimals,
            // here 500.00, and the code is the negated TRADE_TRANSFER_MAX_AMOUNT_EACH_LIMIT code.
            result = Result.failure(-ErrorCode.TRADE_TRANSFER_MAX_AMOUNT_EACH_LIMIT.getCode(),
                    String.format("每次最高转账金额为%.2f元", rate.getMaxPerTransfer() / 100F));
            return LiveDataHelper.postedValue(result);
        }
        return fetchTransferWithFee(payee, amount, fee, remark);
    }

    /**
     * When a cached limit exists it is returned as a posted one-value LiveData. Otherwise the
     * mapped fetch is returned, and it fills the cache on success.
     */
    private LiveData<Result<TransferLimit>> currentTransferLimit() {
        if (cachedResult != null) {
            return LiveDataHelper.postedValue(cachedResult);
        } else {
            return transferLimitSource();
        }
    }

    /**
     * Answers at once without a request. A cached true wins, and no account result yet counts as
     * false. Otherwise the last result decides the same way toHasAccountResult does, with other
     * failures passed on.
     */
    public Result<Boolean> hasAccountNow() {
        Boolean hasAccount = hasAccountLive.getValue();
        if (hasAccount != null && hasAccount) {
            return Result.success(true);
        }
        Result<WalletBase> lastResult = accountResultLive.getValue();
        if (lastResult == null) {
            return Result.success(false);
        }
        if (lastResult.isSuccess()) {
            return Result.success(true);
        }
        if (lastResult.getCode() == ErrorCode.WALLET_NO_ACCOUNT.getCode()) {
            return Result.success(false);
        }
        return Result.failure(lastResult.getCode(), lastResult.getMessage());
    }

    /**
     * Chooses the plugin for the configured pay channel. Any other enum value throws
     * IllegalArgumentException, and a null channel throws NullPointerException at the switch.
     */
    static WalletPlugin create(ServerEnv.PayChannel channel, LifecycleOwner lifecycleOwner, RequestDispatcher walletApi, long userId) {
        switch (channel) {
            case Yeepay:
                return new YeepayWalletPlugin(lifecycleOwner, walletApi, userId);
            case Overseas:
                return new OverseasWalletPlugin(lifecycleOwner, walletApi, userId);
        }
        throw new IllegalArgumentException("Illegal PaymentConfig to createPlugin");
    }

}
