/*
 * Turns each public call into one ApiRequest subclass and runs it along a single shared path. Each
 * method builds its request with the caller's MutableLiveData plus the arguments it passes on, so
 * the caller reads the typed Result from that LiveData rather than from a return value. runTask
 * binds the shared ServiceManager into the request and then executes it on the HttpHelper
 * singleton taken at construction. The dispatcher keeps no per-call state, so one instance serves
 * every caller; ServiceManager creates it and hands it out through getRequests.
 */
package com.cynolio.service.session;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.http.HttpHelper;
import com.cynolio.service.net.request.ProfileQuery;
import com.cynolio.service.update.core.BaseUpdate;
import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.model.RecordDetail;
import com.cynolio.service.model.RecordQuery;
import com.cynolio.service.model.RedPacketInfo;
import com.cynolio.service.model.RedpacketDetail;
import com.cynolio.service.model.RedpacketStatus;
import com.cynolio.service.model.RedpacketStatusSource;
import com.cynolio.service.model.RedpacketType;
import com.cynolio.service.model.PaymentInit;
import com.cynolio.service.model.TradeBill;
import com.cynolio.service.model.TradeHistory;
import com.cynolio.service.model.TransferLimit;
import com.cynolio.service.model.VerifyCode;
import com.cynolio.service.model.WalletBase;
import com.cynolio.service.net.request.ApiRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.trade.request.AccountDetailRequest;
import com.cynolio.service.trade.request.AccountGetRequest;
import com.cynolio.service.trade.request.AccountGetRequest2;
import com.cynolio.service.trade.request.AlipayChargeRequest;
import com.cynolio.service.trade.request.AppUpdateRequest;
import com.cynolio.service.trade.request.BindPhoneRequest;
import com.cynolio.service.trade.request.ChargeInitRequest;
import com.cynolio.service.trade.request.ChargeQueryRequest;
import com.cynolio.service.trade.request.ChargeQueryRequest2;
import com.cynolio.service.trade.request.ChargeRequest;
import com.cynolio.service.trade.request.FeedbackRequest;
import com.cynolio.service.trade.request.ListReceiveRedpacketRequest;
import com.cynolio.service.trade.request.OpenAccountRequest;
import com.cynolio.service.trade.request.PayPassSmsSendRequest;
import com.cynolio.service.trade.request.PayPassSmsVerifyRequest;
import com.cynolio.service.trade.request.PayPassUpdateRequest;
import com.cynolio.service.trade.request.PayPassVerifyRequest;
import com.cynolio.service.trade.request.QueryAccountRequest;
import com.cynolio.service.trade.request.QueryCardRequest;
import com.cynolio.service.trade.request.QueryTradesRequest;
import com.cynolio.service.trade.request.RedPacketGrabRequest;
import com.cynolio.service.trade.request.RedPacketOpenRequest;
import com.cynolio.service.trade.request.RedPacketQueryRequest;
import com.cynolio.service.trade.request.RedPacketSendRequest;
import com.cynolio.service.trade.request.RedpacketCreateRequest;
import com.cynolio.service.trade.request.RedpacketGetRequest;
import com.cynolio.service.trade.request.RedpacketQueryRequest;
import com.cynolio.service.trade.request.TransferContextRequest;
import com.cynolio.service.trade.request.TransferInitRequest;
import com.cynolio.service.trade.request.TransferQueryRequest;
import com.cynolio.service.trade.request.TransferReceiveRequest;
import com.cynolio.service.trade.request.WithdrawInitRequest;
import com.cynolio.service.trade.request.WithdrawQueryRequest;
import com.cynolio.service.trade.request.YeepayManagePasswordRequest;

import java.util.List;

public class RequestDispatcher {

	/**
	 * Owning manager, attached to every request before it runs.
	 */
	private ServiceManager service;
	/**
	 * HttpHelper singleton fetched once in the constructor and reused for all requests.
	 */
	private HttpHelper executor;

	public RequestDispatcher(ServiceManager service) {
		executor = HttpHelper.getInstance();
		this.service = service;
	}

	/**
	 * bindService comes before execute, so the service is already attached when the request starts
	 * on the executor.
	 */
	private void runTask(ApiRequest task) {
		task.bindService(service);
		task.execute(executor);
	}

	/**
	 * Runs a BindPhoneRequest with the user token and password; the Boolean outcome arrives in
	 * result.
	 */
	public void login(MutableLiveData<Result<Boolean>> result, String userToken, String password) {
		runTask(new BindPhoneRequest(result, userToken, password));
	}

	/**
	 * Runs an AppUpdateRequest with the given ProfileQuery and reports a BaseUpdate.
	 */
	public void fetchByCriteria(MutableLiveData<Result<BaseUpdate>> result, ProfileQuery query) {
		runTask(new AppUpdateRequest(result, query));
	}

	/**
	 * Runs a FeedbackRequest carrying the text and reports a Boolean.
	 */
	public void checkState(MutableLiveData<Result<Boolean>> result, String txt) {
		runTask(new FeedbackRequest(result, txt));
	}

	/**
	 * Runs a QueryAccountRequest, which is given only result, and reports a WalletBase.
	 */
	public void fetchUserInfo(MutableLiveData<Result<WalletBase>> result, long userId) {
		runTask(new QueryAccountRequest(result));
	}

	/**
	 * Runs a QueryTradesRequest with user id, start time and offset, reporting a TradeHistory
	 * page.
	 */
	public void fetchWalletRecord(MutableLiveData<Result<TradeHistory>> result, long userId, long startTime, long offset) {
		runTask(new QueryTradesRequest(result, userId, startTime, offset));
	}

	/**
	 * Runs an OpenAccountRequest with symbol and name and reports a String.
	 */
	public void queryTokenPair(MutableLiveData<Result<String>> result, String symbol, String name) {
		runTask(new OpenAccountRequest(result, symbol, name));
	}

	/**
	 * Runs an AccountGetRequest2 for the user id; it differs from the AccountGetRequest used by
	 * updateStatusCode.
	 */
	public void fetchSessionInfo(MutableLiveData<Result<WalletBase>> result, long userId) {
		runTask(new AccountGetRequest2(result, userId));
	}

	/**
	 * Runs an AccountGetRequest with symbol, name and pass and reports an Integer.
	 */
	public void updateStatusCode(MutableLiveData<Result<Integer>> result, String symbol, String name, String pass) {
		runTask(new AccountGetRequest(result, symbol, name, pass));
	}

	/**
	 * Runs an AccountDetailRequest with the RecordQuery, reporting a list of TradeBill.
	 */
	public void listRecords(MutableLiveData<Result<List<TradeBill>>> result, RecordQuery query) {
		runTask(new AccountDetailRequest(result, query));
	}

	/**
	 * Runs a PayPassUpdateRequest with the old and new pass and reports an Integer.
	 */
	public void updateSetting(MutableLiveData<Result<Integer>> result, String oldPass, String newPass) {
		runTask(new PayPassUpdateRequest(result, oldPass, newPass));
	}

	/**
	 * Runs a PayPassVerifyRequest with the code and reports a String.
	 */
	public void queryKeyValue(MutableLiveData<Result<String>> result, String code) {
		runTask(new PayPassVerifyRequest(result, code));
	}

	/**
	 * Runs a PayPassSmsSendRequest for the phone number and reports a VerifyCode.
	 */
	public void queryProfile(MutableLiveData<Result<VerifyCode>> result, String phoneNo) {
		runTask(new PayPassSmsSendRequest(result, phoneNo));
	}

	/**
	 * Runs a PayPassSmsVerifyRequest with phone number, code and old pass.
	 */
	public void queryWithParams(MutableLiveData<Result<String>> result, String phoneNo, String code, String oldPass) {
		runTask(new PayPassSmsVerifyRequest(result, phoneNo, code, oldPass));
	}

	/**
	 * Runs a ChargeInitRequest built from the amount and reports a PaymentInit.
	 */
	public void fetchRedpacket(MutableLiveData<Result<PaymentInit>> result, String phoneNo, long amount, String keyword, String newPass) {
		runTask(new ChargeInitRequest(result, amount));
	}

	/**
	 * Runs a ChargeQueryRequest2 with the sign data; fetchMemberInfo uses the separate
	 * ChargeQueryRequest.
	 */
	public void fetchGroupInfo(MutableLiveData<Result<BaseRecord>> result, String signData) {
		runTask(new ChargeQueryRequest2(result, signData));
	}

	/**
	 * Runs a WithdrawInitRequest for the account id and reports a PaymentInit.
	 */
	public void fetchRedpacketById(MutableLiveData<Result<PaymentInit>> result, long accountId) {
		runTask(new WithdrawInitRequest(result, accountId));
	}

	/**
	 * Runs a WithdrawQueryRequest for the serial number and reports a BaseRecord.
	 */
	public void fetchTeamInfo(MutableLiveData<Result<BaseRecord>> result, String serialNo) {
		runTask(new WithdrawQueryRequest(result, serialNo));
	}

	/**
	 * Runs a RedPacketSendRequest with sender, receiver, amount, serial number and RedpacketType.
	 */
	public void sendRedpacket(MutableLiveData<Result<PaymentInit>> result, long fromUser, String toUser, int amount, int serialNo, RedpacketType payType) {
		runTask(new RedPacketSendRequest(result, fromUser, toUser, amount, serialNo, payType));
	}

	/**
	 * Runs a RedPacketQueryRequest (upper-case P) with the status string and reports a BaseRecord.
	 */
	public void fetchNoticeInfo(MutableLiveData<Result<BaseRecord>> result, String status) {
		runTask(new RedPacketQueryRequest(result, status));
	}

	/**
	 * Runs a RedPacketOpenRequest with status, create time and comment, reporting a
	 * RedpacketStatusSource.
	 */
	public void fetchFileInfo(MutableLiveData<Result<RedpacketStatusSource>> result, String status, long createTime, String comment) {
		runTask(new RedPacketOpenRequest(result, status, createTime, comment));
	}

	/**
	 * Runs a RedPacketGrabRequest with the status string and reports a RedpacketStatus.
	 */
	public void fetchSettingsItem(MutableLiveData<Result<RedpacketStatus>> result, String status) {
		runTask(new RedPacketGrabRequest(result, status));
	}

	/**
	 * Runs a ListReceiveRedpacketRequest with status, user id and type, reporting a
	 * RedpacketDetail.
	 */
	public void fetchRedpacketSummary(MutableLiveData<Result<RedpacketDetail>> result, String status, String userId, RedpacketType type) {
		runTask(new ListReceiveRedpacketRequest(result, status, userId, type));
	}

	/**
	 * Runs a password-management request that takes no input besides result and reports a String.
	 */
	public void fetchSessionToken(MutableLiveData<Result<String>> result) {
		runTask(new YeepayManagePasswordRequest(result));
	}

	/**
	 * Runs a QueryCardRequest, which takes only result, and reports a String.
	 */
	public void fetchServerTime(MutableLiveData<Result<String>> result) {
		runTask(new QueryCardRequest(result));
	}

	/**
	 * Runs the charge request built from pay type, serial number, sign and cert number, reporting
	 * a PaymentInit.
	 */
	public void fetchRedpacketDetail(MutableLiveData<Result<PaymentInit>> result, String payType, long serialNo, String sign, String certNo) {
		runTask(new AlipayChargeRequest(result, payType, serialNo, sign, certNo));
	}

	/**
	 * Runs a ChargeQueryRequest for the serial number and reports a BaseRecord.
	 */
	public void fetchMemberInfo(MutableLiveData<Result<BaseRecord>> result, String serialNo) {
		runTask(new ChargeQueryRequest(result, serialNo));
	}

	/**
	 * Runs a RedpacketCreateRequest with user id, pay serial, amount and type, reporting a
	 * RedPacketInfo.
	 */
	public void fetchRedpacketList(MutableLiveData<Result<RedPacketInfo>> result, String userId, int paySerial, int payAmount, RedpacketType payType) {
		runTask(new RedpacketCreateRequest(result, userId, paySerial, payAmount, payType));
	}

	/**
	 * Runs a RedpacketGetRequest with cert number, serial number and owner.
	 */
	public void fetchUserRecord(MutableLiveData<Result<RedpacketDetail>> result, String certNo, long serialNo, String owner) {
		runTask(new RedpacketGetRequest(result, certNo, serialNo, owner));
	}

	/**
	 * Runs a RedpacketQueryRequest (lower-case p), a different class from the
	 * RedPacketQueryRequest in fetchNoticeInfo.
	 */
	public void fetchUserByName(MutableLiveData<Result<RedpacketDetail>> result, String userId) {
		runTask(new RedpacketQueryRequest(result, userId));
	}

	/**
	 * Runs a ChargeRequest with cert number and account id; the Void result carries only success
	 * or failure.
	 */
	public void deleteItem(MutableLiveData<Result<Void>> result, String certNo, long accountId) {
		runTask(new ChargeRequest(result, certNo, accountId));
	}

	/**
	 * Runs a TransferInitRequest with the other serial, account id, serial id and token.
	 */
	public void fetchTransfer(MutableLiveData<Result<PaymentInit>> result, String otherSerial, long accountId, long serialId, String token) {
		runTask(new TransferInitRequest(result, otherSerial, accountId, serialId, token));
	}

	/**
	 * Runs a TransferQueryRequest with the extension string and reports a RecordDetail.
	 */
	public void fetchContactInfo(MutableLiveData<Result<RecordDetail>> result, String extension) {
		runTask(new TransferQueryRequest(result, extension));
	}

	/**
	 * Runs a TransferReceiveRequest with the extension and serial number.
	 */
	public void fetchSessionExtra(MutableLiveData<Result<RecordDetail>> result, String extension, String serialNo) {
		runTask(new TransferReceiveRequest(result, extension, serialNo));
	}

	/**
	 * Runs a TransferContextRequest, which takes only result, and reports a TransferLimit.
	 */
	public void fetchAppConfig(MutableLiveData<Result<TransferLimit>> result) {
		runTask(new TransferContextRequest(result));
	}

}
