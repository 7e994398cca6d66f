/*
 * Implements the wallet plugin for the Overseas pay channel by forwarding requests to the
 * RequestDispatcher inherited as walletApi. Each method that does work creates a fresh
 * MutableLiveData, passes it and the call's arguments to one dispatcher method, and returns that
 * holder at once. This class never writes to the holder, so callers see a value only when it is
 * set elsewhere. Besides the base contract it adds public operations such as record listing,
 * settings, status and profile queries. Because WalletRepo exposes the plugin as a WalletPlugin,
 * callers reach these extra operations only through an OverseasWalletPlugin reference. The base
 * class's account refresh, balance and has-account logic all run on top of fetchAccount here.
 */
package com.cynolio.service.repo;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.model.PaymentInit;
import com.cynolio.service.model.RecordDetail;
import com.cynolio.service.model.RecordQuery;
import com.cynolio.service.model.RedPacketInfo;
import com.cynolio.service.model.RedpacketDetail;
import com.cynolio.service.model.RedpacketStatus;
import com.cynolio.service.model.RedpacketStatusSource;
import com.cynolio.service.model.RedpacketType;
import com.cynolio.service.model.TradeBill;
import com.cynolio.service.model.TradeHistory;
import com.cynolio.service.model.TransferLimit;
import com.cynolio.service.model.VerifyCode;
import com.cynolio.service.model.WalletBase;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.RequestDispatcher;

import java.util.List;

public class OverseasWalletPlugin extends WalletPlugin {

    /**
     * Package-private, so instances come from WalletPlugin.create when the configured channel is
     * Overseas. The lifecycle owner is handed to the base class, which binds its refresh observer
     * to it.
     */
    OverseasWalletPlugin(LifecycleOwner lifecycleOwner, RequestDispatcher walletApi, long userId) {
        super(lifecycleOwner, walletApi, userId);
    }

    /**
     * Passes redpacketId, channel and type unchanged, in that order, to the dispatcher's
     * updateStatusCode. The Integer in the result is whatever that call supplies.
     */
    public MutableLiveData<Result<Integer>> updateStatus(String redpacketId, String channel, String type) {
        MutableLiveData<Result<Integer>> resultSource = new MutableLiveData<>();
        walletApi.updateStatusCode(resultSource, redpacketId, channel, type);
        return resultSource;
    }


    /**
     * The query object is forwarded as it is, and the holder is typed for a list of TradeBill
     * entries.
     */
    public MutableLiveData<Result<List<TradeBill>>> listRecords(RecordQuery query) {
        MutableLiveData<Result<List<TradeBill>>> resultSource = new MutableLiveData<>();
        walletApi.listRecords(resultSource, query);
        return resultSource;
    }

    /**
     * Forwards the key and value to updateSetting. Each call gets its own holder, so two updates
     * in flight never share a result.
     */
    public MutableLiveData<Result<Integer>> updateSetting(String key, String value) {
        MutableLiveData<Result<Integer>> resultSource = new MutableLiveData<>();
        walletApi.updateSetting(resultSource, key, value);
        return resultSource;
    }

    /**
     * The appId is the only argument sent to queryKeyValue, and the answer is a plain String.
     */
    public MutableLiveData<Result<String>> queryKeyValue(String appId) {
        MutableLiveData<Result<String>> resultSource = new MutableLiveData<>();
        walletApi.queryKeyValue(resultSource, appId);
        return resultSource;
    }

    /**
     * Looks up by payee through queryProfile, and the result is typed as VerifyCode.
     */
    public MutableLiveData<Result<VerifyCode>> queryProfile(String payee) {
        MutableLiveData<Result<VerifyCode>> resultSource = new MutableLiveData<>();
        walletApi.queryProfile(resultSource, payee);
        return resultSource;
    }

    /**
     * url, path and remark reach queryWithParams in the same order.
     */
    public MutableLiveData<Result<String>> queryWithParams(String url, String path, String remark) {
        MutableLiveData<Result<String>> resultSource = new MutableLiveData<>();
        walletApi.queryWithParams(resultSource, url, path, remark);
        return resultSource;
    }

    /**
     * All four arguments, including the long id, are forwarded in the same order to
     * fetchRedpacketDetail.
     */
    public MutableLiveData<Result<PaymentInit>> fetchRedpacketDetail(String app, long id, String code, String actionType) {
        MutableLiveData<Result<PaymentInit>> resultSource = new MutableLiveData<>();
        walletApi.fetchRedpacketDetail(resultSource, app, id, code, actionType);
        return resultSource;
    }

    /**
     * The userId here is a String, unlike the long account id the base class holds, and it is sent
     * as is with the method, appName and type values.
     */
    public MutableLiveData<Result<RedPacketInfo>> fetchRedpacketList(String userId, int method, int appName, RedpacketType type) {
        MutableLiveData<Result<RedPacketInfo>> resultSource = new MutableLiveData<>();
        walletApi.fetchRedpacketList(resultSource, userId, method, appName, type);
        return resultSource;
    }

    /**
     * fetchUserRecord takes the type first and the long userId second, matching this method's
     * order.
     */
    public MutableLiveData<Result<RedpacketDetail>> fetchUserRecord(String type, long userId, String payee) {
        MutableLiveData<Result<RedpacketDetail>> resultSource = new MutableLiveData<>();
        walletApi.fetchUserRecord(resultSource, type, userId, payee);
        return resultSource;
    }

    /**
     * Forwards appId and userId to the dispatcher's deleteItem. The Void result carries only the
     * outcome, code and message.
     */
    @Override
    public MutableLiveData<Result<Void>> bindCard(String appId, long userId) {
        MutableLiveData<Result<Void>> resultSource = new MutableLiveData<>();
        walletApi.deleteItem(resultSource, appId, userId);
        return resultSource;
    }

    /**
     * For this channel it is served by fetchMemberInfo, while the Yeepay plugin answers the same
     * base method through fetchGroupInfo.
     */
    @Override
    public LiveData<Result<BaseRecord>> fetchCardList(String appId) {
        MutableLiveData<Result<BaseRecord>> resultSource = new MutableLiveData<>();
        walletApi.fetchMemberInfo(resultSource, appId);
        return resultSource;
    }

    /**
     * Only the payee name is sent, to fetchUserByName.
     */
    public MutableLiveData<Result<RedpacketDetail>> fetchUserByName(String payee) {
        MutableLiveData<Result<RedpacketDetail>> resultSource = new MutableLiveData<>();
        walletApi.fetchUserByName(resultSource, payee);
        return resultSource;
    }

    /**
     * Supplies the account for the base class's refresh path through fetchSessionInfo. The result
     * is mapped through handleAccountUpdate, so it drives hasAccount, the cached balance and
     * accountLive for this channel.
     */
    @Override
    LiveData<Result<WalletBase>> fetchAccount(long userId) {
        MutableLiveData<Result<WalletBase>> resultSource = new MutableLiveData<>();
        walletApi.fetchSessionInfo(resultSource, userId);
        return resultSource;
    }

    @Override
    public LiveData<Result<String>> fetchPublicKey() {
        return null;
    }

    @Override
    public LiveData<Result<String>> fetchSecretKey() {
        return null;
    }

    @Override
    LiveData<Result<String>> fetchSmsCode(String appId, String token) {
        return null;
    }

    @Override
    public LiveData<Result<TradeHistory>> fetchTransferFee(long amount, long type, long remark) {
        return null;
    }

    @Override
    MutableLiveData<Result<TransferLimit>> fetchTradeConfig() {
        return null;
    }

    @Override
    MutableLiveData<Result<PaymentInit>> fetchTransferWithFee(String payee, long amount, long fee, String remark) {
        return null;
    }

    @Override
    public MutableLiveData<Result<PaymentInit>> fetchTransfer(String payee, long result) {
        return null;
    }

    @Override
    public MutableLiveData<Result<PaymentInit>> sendRedpacket(long type, String subject, int method, int msgType, RedpacketType redpacketType) {
        return null;
    }

    @Override
    public MutableLiveData<Result<PaymentInit>> fetchWithdraw(String payee, long amount, String remark, String id) {
        return null;
    }

    @Override
    public MutableLiveData<Result<RedpacketStatus>> fetchRedpacketInfo(String thirdPartyPayId) {
        return null;
    }

    @Override
    public MutableLiveData<Result<RedpacketStatusSource>> fetchRedpacketClaim(String channelId, long id, String code) {
        return null;
    }

    @Override
    public MutableLiveData<Result<RedpacketDetail>> fetchRedpacketStatus(String payee, String type, RedpacketType redpacketType) {
        return null;
    }


    @Override
    public MutableLiveData<Result<BaseRecord>> fetchBankCard(String number) {
        return null;
    }

    @Override
    public MutableLiveData<Result<RecordDetail>> fetchBankInfo(String bank, String type) {
        return null;
    }

    @Override
    public MutableLiveData<Result<RecordDetail>> fetchBankName(String appId) {
        return null;
    }

    @Override
    public MutableLiveData<Result<BaseRecord>> fetchBankList(String appId) {
        return null;
    }

}
