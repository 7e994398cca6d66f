/*
 * Implements the wallet plugin for the Yeepay pay channel. Each method that does work creates a
 * fresh MutableLiveData, passes it and the arguments to one RequestDispatcher method, and returns
 * it at once without writing to it. The package-private overrides feed the base class.
 * fetchAccount drives account refresh, fetchSmsCode backs queryTransferResult, and
 * fetchTradeConfig with fetchTransferWithFee forms the limit-checked transfer path. Dispatcher
 * method names differ from the plugin's, so follow the calls below when tracing a request.
 */
package com.cynolio.service.repo;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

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
import com.cynolio.service.response.Result;
import com.cynolio.service.session.RequestDispatcher;

class YeepayWalletPlugin extends WalletPlugin {
    /**
     * The constructor is public but the class is package-private, so outside code obtains an
     * instance only through WalletPlugin.create.
     */
    public YeepayWalletPlugin(LifecycleOwner lifecycleOwner, RequestDispatcher walletApi, long userId) {
        super(lifecycleOwner, walletApi, userId);
    }

    @Override
    public MutableLiveData<Result<Void>> bindCard(String appId, long userId) {
        return null;
    }

    /**
     * Served by fetchGroupInfo for this channel, unlike the Overseas plugin, which uses
     * fetchMemberInfo.
     */
    @Override
    public LiveData<Result<BaseRecord>> fetchCardList(String appId) {
        MutableLiveData<Result<BaseRecord>> resultSource = new MutableLiveData<>();
        walletApi.fetchGroupInfo(resultSource, appId);
        return resultSource;
    }

    /**
     * The third-party pay id is the only argument passed to fetchSettingsItem.
     */
    @Override
    public MutableLiveData<Result<RedpacketStatus>> fetchRedpacketInfo(String thirdPartyPayId) {
        MutableLiveData<Result<RedpacketStatus>> resultSource = new MutableLiveData<>();
        walletApi.fetchSettingsItem(resultSource, thirdPartyPayId);
        return resultSource;
    }

    /**
     * channelId, id and code reach fetchFileInfo in the same order.
     */
    @Override
    public MutableLiveData<Result<RedpacketStatusSource>> fetchRedpacketClaim(String channelId, long id, String code) {
        MutableLiveData<Result<RedpacketStatusSource>> resultSource = new MutableLiveData<>();
        walletApi.fetchFileInfo(resultSource, channelId, id, code);
        return resultSource;
    }

    /**
     * fetchRedpacketSummary receives all three arguments, including the RedpacketType.
     */
    @Override
    public MutableLiveData<Result<RedpacketDetail>> fetchRedpacketStatus(String payee, String type, RedpacketType redpacketType) {
        MutableLiveData<Result<RedpacketDetail>> resultSource = new MutableLiveData<>();
        walletApi.fetchRedpacketSummary(resultSource, payee, type, redpacketType);
        return resultSource;
    }

    /**
     * Sent through fetchRedpacket with payee, amount, remark and id in that order.
     */
    @Override
    public MutableLiveData<Result<PaymentInit>> fetchWithdraw(String payee, long amount, String remark, String id) {
        MutableLiveData<Result<PaymentInit>> resultSource = new MutableLiveData<>();
        walletApi.fetchRedpacket(resultSource, payee, amount, remark, id);
        return resultSource;
    }

    /**
     * The three long arguments go to fetchWalletRecord unchanged.
     */
    @Override
    public LiveData<Result<TradeHistory>> fetchTransferFee(long amount, long type, long remark) {
        MutableLiveData<Result<TradeHistory>> resultSource = new MutableLiveData<>();
        walletApi.fetchWalletRecord(resultSource, amount, type, remark);
        return resultSource;
    }

    /**
     * Passes all five arguments, in the same order, to the dispatcher's sendRedpacket.
     */
    @Override
    public MutableLiveData<Result<PaymentInit>> sendRedpacket(long type, String subject, int method, int msgType, RedpacketType redpacketType) {
        MutableLiveData<Result<PaymentInit>> resultSource = new MutableLiveData<>();
        walletApi.sendRedpacket(resultSource, type, subject, method, msgType, redpacketType);
        return resultSource;
    }

    /**
     * Takes no input, and the result string comes from fetchSessionToken.
     */
    @Override
    public LiveData<Result<String>> fetchPublicKey() {
        MutableLiveData<Result<String>> resultSource = new MutableLiveData<>();
        walletApi.fetchSessionToken(resultSource);
        return resultSource;
    }

    /**
     * Also takes no input; here the result comes from fetchServerTime.
     */
    @Override
    public LiveData<Result<String>> fetchSecretKey() {
        MutableLiveData<Result<String>> resultSource = new MutableLiveData<>();
        walletApi.fetchServerTime(resultSource);
        return resultSource;
    }

    @Override
    public MutableLiveData<Result<RecordDetail>> fetchBankName(String appId) {
        MutableLiveData<Result<RecordDetail>> resultSource = new MutableLiveData<>();
        walletApi.fetchContactInfo(resultSource, appId);
        return resultSource;
    }

    @Override
    public MutableLiveData<Result<RecordDetail>> fetchBankInfo(String bank, String type) {
        MutableLiveData<Result<RecordDetail>> resultSource = new MutableLiveData<>();
        walletApi.fetchSessionExtra(resultSource, bank, type);
        return resultSource;
    }

    @Override
    public MutableLiveData<Result<BaseRecord>> fetchBankList(String appId) {
        MutableLiveData<Result<BaseRecord>> resultSource = new MutableLiveData<>();
        walletApi.fetchTeamInfo(resultSource, appId);
        return resultSource;
    }

    /**
     * The base class calls this on each refresh with its accountId, and the result passes through
     * handleAccountUpdate before it reaches accountResultLive.
     */
    @Override
    LiveData<Result<WalletBase>> fetchAccount(long userId) {
        MutableLiveData<Result<WalletBase>> resultSource = new MutableLiveData<>();
        walletApi.fetchUserInfo(resultSource, userId);
        return resultSource;
    }

    /**
     * Backs queryTransferResult, where a successful reply with data also marks the account as
     * existing.
     */
    @Override
    LiveData<Result<String>> fetchSmsCode(String appId, String token) {
        MutableLiveData<Result<String>> resultSource = new MutableLiveData<>();
        walletApi.queryTokenPair(resultSource, appId, token);
        return resultSource;
    }

    /**
     * Called only while the base class holds no successful limit. After one success, every later
     * transferWithLimit reuses the cached value.
     */
    @Override
    MutableLiveData<Result<TransferLimit>> fetchTradeConfig() {
        MutableLiveData<Result<TransferLimit>> resultSource = new MutableLiveData<>();
        walletApi.fetchAppConfig(resultSource);
        return resultSource;
    }

    /**
     * Reached only after the base class has checked the amount against the transfer limit.
     */
    @Override
    MutableLiveData<Result<PaymentInit>> fetchTransferWithFee(String payee, long amount, long fee, String remark) {
        MutableLiveData<Result<PaymentInit>> resultSource = new MutableLiveData<>();
        walletApi.fetchTransfer(resultSource, payee, amount, fee, remark);
        return resultSource;
    }

    @Override
    public MutableLiveData<Result<PaymentInit>> fetchTransfer(String payee, long result) {
        MutableLiveData<Result<PaymentInit>> resultSource = new MutableLiveData<>();
        walletApi.fetchRedpacketById(resultSource, result);
        return resultSource;
    }

    /**
     * The number is passed to fetchNoticeInfo as the only argument.
     */
    @Override
    public MutableLiveData<Result<BaseRecord>> fetchBankCard(String number) {
        MutableLiveData<Result<BaseRecord>> resultSource = new MutableLiveData<>();
        walletApi.fetchNoticeInfo(resultSource, number);
        return resultSource;
    }

}
