package com.cynolio.service.repo;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.o;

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

/**
 * This class is public, unlike the Yeepay plugin. Callers can cast getPlugin() to it to reach the
 * channel-only requests below, which the base class does not declare.
 */
public class OverseasWalletPlugin extends WalletPlugin {

    OverseasWalletPlugin(LifecycleOwner lifecycleOwner, RequestDispatcher walletApi, long userId) {
        super(lifecycleOwner, walletApi, userId);
    }

    /**
     * Each request method creates a new source per call and hands it to walletApi, so separate
     * calls never share an observer. The result is delivered on the returned source.
     */
    public o<Result<Integer>> updateStatus(String redpacketId, String channel, String type) {
        o<Result<Integer>> resultSource = new o<>();
        walletApi.updateStatusCode(resultSource, redpacketId, channel, type);
        return resultSource;
    }


    public o<Result<List<TradeBill>>> listRecords(RecordQuery query) {
        o<Result<List<TradeBill>>> resultSource = new o<>();
        walletApi.listRecords(resultSource, query);
        return resultSource;
    }

    public o<Result<Integer>> updateSetting(String key, String value) {
        o<Result<Integer>> resultSource = new o<>();
        walletApi.updateSetting(resultSource, key, value);
        return resultSource;
    }

    public o<Result<String>> queryKeyValue(String appId) {
        o<Result<String>> resultSource = new o<>();
        walletApi.queryKeyValue(resultSource, appId);
        return resultSource;
    }

    public o<Result<VerifyCode>> queryProfile(String payee) {
        o<Result<VerifyCode>> resultSource = new o<>();
        walletApi.queryProfile(resultSource, payee);
        return resultSource;
    }

    public o<Result<String>> queryWithParams(String url, String path, String remark) {
        o<Result<String>> resultSource = new o<>();
        walletApi.queryWithParams(resultSource, url, path, remark);
        return resultSource;
    }

    public o<Result<PaymentInit>> fetchRedpacketDetail(String app, long id, String code, String actionType) {
        o<Result<PaymentInit>> resultSource = new o<>();
        walletApi.fetchRedpacketDetail(resultSource, app, id, code, actionType);
        return resultSource;
    }

    public o<Result<RedPacketInfo>> fetchRedpacketList(String userId, int method, int appName, RedpacketType type) {
        o<Result<RedPacketInfo>> resultSource = new o<>();
        walletApi.fetchRedpacketList(resultSource, userId, method, appName, type);
        return resultSource;
    }

    public o<Result<RedpacketDetail>> fetchUserRecord(String type, long userId, String payee) {
        o<Result<RedpacketDetail>> resultSource = new o<>();
        walletApi.fetchUserRecord(resultSource, type, userId, payee);
        return resultSource;
    }

    @Override
    public o<Result<Void>> bindCard(String appId, long userId) {
        o<Result<Void>> resultSource = new o<>();
        walletApi.deleteItem(resultSource, appId, userId);
        return resultSource;
    }

    @Override
    public LiveData<Result<BaseRecord>> fetchCardList(String appId) {
        o<Result<BaseRecord>> resultSource = new o<>();
        walletApi.fetchMemberInfo(resultSource, appId);
        return resultSource;
    }

    public o<Result<RedpacketDetail>> fetchUserByName(String payee) {
        o<Result<RedpacketDetail>> resultSource = new o<>();
        walletApi.fetchUserByName(resultSource, payee);
        return resultSource;
    }

    @Override
    LiveData<Result<WalletBase>> fetchAccount(long userId) {
        o<Result<WalletBase>> resultSource = new o<>();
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
    o<Result<TransferLimit>> fetchTradeConfig() {
        return null;
    }

    @Override
    o<Result<PaymentInit>> fetchTransferWithFee(String payee, long amount, long fee, String remark) {
        return null;
    }

    @Override
    public o<Result<PaymentInit>> fetchTransfer(String payee, long result) {
        return null;
    }

    @Override
    public o<Result<PaymentInit>> sendRedpacket(long type, String subject, int method, int msgType, RedpacketType redpacketType) {
        return null;
    }

    @Override
    public o<Result<PaymentInit>> fetchWithdraw(String payee, long amount, String remark, String id) {
        return null;
    }

    @Override
    public o<Result<RedpacketStatus>> fetchRedpacketInfo(String thirdPartyPayId) {
        return null;
    }

    @Override
    public o<Result<RedpacketStatusSource>> fetchRedpacketClaim(String channelId, long id, String code) {
        return null;
    }

    @Override
    public o<Result<RedpacketDetail>> fetchRedpacketStatus(String payee, String type, RedpacketType redpacketType) {
        return null;
    }


    @Override
    public o<Result<BaseRecord>> fetchBankCard(String number) {
        return null;
    }

    @Override
    public o<Result<RecordDetail>> fetchBankInfo(String bank, String type) {
        return null;
    }

    @Override
    public o<Result<RecordDetail>> fetchBankName(String appId) {
        return null;
    }

    @Override
    public o<Result<BaseRecord>> fetchBankList(String appId) {
        return null;
    }

}
