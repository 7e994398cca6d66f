package com.cynolio.service.repo;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.o;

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

/**
 * This class is package-private, so outside this package it is reachable only as a WalletPlugin
 * returned by create() for the Yeepay channel.
 */
class YeepayWalletPlugin extends WalletPlugin {
    public YeepayWalletPlugin(LifecycleOwner lifecycleOwner, RequestDispatcher walletApi, long userId) {
        super(lifecycleOwner, walletApi, userId);
    }

    @Override
    public o<Result<Void>> bindCard(String appId, long userId) {
        return null;
    }

    @Override
    public LiveData<Result<BaseRecord>> fetchCardList(String appId) {
        // Every request here creates a new source per call and passes it to walletApi. Nothing is
        // cached in this class.
        o<Result<BaseRecord>> resultSource = new o<>();
        walletApi.fetchGroupInfo(resultSource, appId);
        return resultSource;
    }

    @Override
    public o<Result<RedpacketStatus>> fetchRedpacketInfo(String thirdPartyPayId) {
        o<Result<RedpacketStatus>> resultSource = new o<>();
        walletApi.fetchSettingsItem(resultSource, thirdPartyPayId);
        return resultSource;
    }

    @Override
    public o<Result<RedpacketStatusSource>> fetchRedpacketClaim(String channelId, long id, String code) {
        o<Result<RedpacketStatusSource>> resultSource = new o<>();
        walletApi.fetchFileInfo(resultSource, channelId, id, code);
        return resultSource;
    }

    @Override
    public o<Result<RedpacketDetail>> fetchRedpacketStatus(String payee, String type, RedpacketType redpacketType) {
        o<Result<RedpacketDetail>> resultSource = new o<>();
        walletApi.fetchRedpacketSummary(resultSource, payee, type, redpacketType);
        return resultSource;
    }

    @Override
    public o<Result<PaymentInit>> fetchWithdraw(String payee, long amount, String remark, String id) {
        o<Result<PaymentInit>> resultSource = new o<>();
        walletApi.fetchRedpacket(resultSource, payee, amount, remark, id);
        return resultSource;
    }

    @Override
    public LiveData<Result<TradeHistory>> fetchTransferFee(long amount, long type, long remark) {
        o<Result<TradeHistory>> resultSource = new o<>();
        walletApi.fetchWalletRecord(resultSource, amount, type, remark);
        return resultSource;
    }

    @Override
    public o<Result<PaymentInit>> sendRedpacket(long type, String subject, int method, int msgType, RedpacketType redpacketType) {
        o<Result<PaymentInit>> resultSource = new o<>();
        walletApi.sendRedpacket(resultSource, type, subject, method, msgType, redpacketType);
        return resultSource;
    }

    @Override
    public LiveData<Result<String>> fetchPublicKey() {
        o<Result<String>> resultSource = new o<>();
        walletApi.fetchSessionToken(resultSource);
        return resultSource;
    }

    @Override
    public LiveData<Result<String>> fetchSecretKey() {
        o<Result<String>> resultSource = new o<>();
        walletApi.fetchServerTime(resultSource);
        return resultSource;
    }

    @Override
    public o<Result<RecordDetail>> fetchBankName(String appId) {
        o<Result<RecordDetail>> resultSource = new o<>();
        walletApi.fetchContactInfo(resultSource, appId);
        return resultSource;
    }

    @Override
    public o<Result<RecordDetail>> fetchBankInfo(String bank, String type) {
        o<Result<RecordDetail>> resultSource = new o<>();
        walletApi.fetchSessionExtra(resultSource, bank, type);
        return resultSource;
    }

    @Override
    public o<Result<BaseRecord>> fetchBankList(String appId) {
        o<Result<BaseRecord>> resultSource = new o<>();
        walletApi.fetchTeamInfo(resultSource, appId);
        return resultSource;
    }

    @Override
    LiveData<Result<WalletBase>> fetchAccount(long userId) {
        o<Result<WalletBase>> resultSource = new o<>();
        walletApi.fetchUserInfo(resultSource, userId);
        return resultSource;
    }

    @Override
    LiveData<Result<String>> fetchSmsCode(String appId, String token) {
        // Through queryTransferResult, a successful result with non-null data here also marks the
        // account as existing.
        o<Result<String>> resultSource = new o<>();
        walletApi.queryTokenPair(resultSource, appId, token);
        return resultSource;
    }

    @Override
    o<Result<TransferLimit>> fetchTradeConfig() {
        // The base class caches the first successful result, so this request is repeated only
        // until one succeeds.
        o<Result<TransferLimit>> resultSource = new o<>();
        walletApi.fetchAppConfig(resultSource);
        return resultSource;
    }

    @Override
    o<Result<PaymentInit>> fetchTransferWithFee(String payee, long amount, long fee, String remark) {
        // Called only after the base limit check passes, so amount is never above the cached
        // maxPerTransfer.
        o<Result<PaymentInit>> resultSource = new o<>();
        walletApi.fetchTransfer(resultSource, payee, amount, fee, remark);
        return resultSource;
    }

    @Override
    public o<Result<PaymentInit>> fetchTransfer(String payee, long result) {
        o<Result<PaymentInit>> resultSource = new o<>();
        walletApi.fetchRedpacketById(resultSource, result);
        return resultSource;
    }

    @Override
    public o<Result<BaseRecord>> fetchBankCard(String number) {
        o<Result<BaseRecord>> resultSource = new o<>();
        walletApi.fetchNoticeInfo(resultSource, number);
        return resultSource;
    }

}
