/*
 * Keeps the client's login session and a STOMP socket connection in step, and sends every request
 * through one path that either binds it to the socket or queues it. init registers observers on
 * the session, login-result and connection LiveData, restores the saved session and opens the
 * socket. When the socket reports OPENED, it logs in again with the stored token and sends the
 * queued requests that need no login. When the session status becomes 2, it subscribes to server
 * pushes and sends the queued requests that need login. Each request that is bound or queued also
 * gets a ten-second entry in a DelayQueue, which a daemon thread drains to fail requests that were
 * never answered or removed.
 */
package com.cynolio.service.session;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.ExLiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.lifecycle.AppLifecycleHelper;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.Logger;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.service.R;
import com.cynolio.service.config.ServerUrls;
import com.cynolio.service.entity.AddressBook;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.ExpiringToken;
import com.cynolio.service.model.MiniApp;
import com.cynolio.service.model.QrCodeType;
import com.cynolio.service.model.SessionIndex;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.model.TeamDetailData;
import com.cynolio.service.repo.FriendRepo;
import com.cynolio.service.repo.MessageRepo;
import com.cynolio.service.repo.SettingsRepo;
import com.cynolio.service.repo.TeamRepo;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.NotifyPaths;
import com.cynolio.service.response.Result;
import com.cynolio.service.stomp.StompClient;
import com.cynolio.service.stomp.StompClientFactory;
import com.cynolio.service.stomp.login.LoginType;
import com.cynolio.service.stomp.matcher.MessageMatcher;
import com.cynolio.service.stomp.matcher.MessageMatcherImpl;
import com.cynolio.service.stomp.message.ServerResult;
import com.cynolio.service.stomp.message.StompMessage;
import com.cynolio.service.stomp.request.AccountSettingsRequest;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.stomp.request.CheckUserRequest;
import com.cynolio.service.stomp.request.GetTokenRequest;
import com.cynolio.service.i.d.auth.ChangeMobileRequest;
import com.cynolio.service.i.d.auth.CheckVerifyCodeRequest;
import com.cynolio.service.i.d.auth.LoginRequest;
import com.cynolio.service.i.d.auth.LogoutRequest;
import com.cynolio.service.i.d.auth.RegisterRequest;
import com.cynolio.service.i.d.auth.SendVerifyCodeRequest;
import com.cynolio.service.i.d.auth.SessionKeyRequest;
import com.cynolio.service.i.d.friend.AddFriendRequest;
import com.cynolio.service.i.d.friend.ApplyFriendRequest;
import com.cynolio.service.i.d.friend.DeleteFriendRequest;
import com.cynolio.service.i.d.friend.QueryContactRequest;
import com.cynolio.service.i.d.friend.SetAliasRequest;
import com.cynolio.service.i.d.friend.SetBitsRequest;
import com.cynolio.service.request.message.MsgMarkRequest;
import com.cynolio.service.request.message.MsgSendRequest;
import com.cynolio.service.request.message.MsgSeqUpdateRequest;
import com.cynolio.service.request.message.SessionMarkListRequest;
import com.cynolio.service.request.oauth.AccessCodeRequest;
import com.cynolio.service.request.oauth.AppInfoRequest;
import com.cynolio.service.request.qrcode.ContactAddRequest;
import com.cynolio.service.request.qrcode.QrCodeGetRequest;
import com.cynolio.service.request.qrcode.QrCodeQueryRequest;
import com.cynolio.service.team.request.AddTeamClubRequest;
import com.cynolio.service.team.request.AddTeamMemberRequest;
import com.cynolio.service.team.request.CreateTeamRequest;
import com.cynolio.service.team.request.DeleteTeamClubRequest;
import com.cynolio.service.team.request.DismissTeamRequest;
import com.cynolio.service.stomp.request.team.GetTeamMembersRequest;
import com.cynolio.service.team.request.GetTeamRequest;
import com.cynolio.service.team.request.JoinTeamApplyRequest;
import com.cynolio.service.team.request.JoinTeamByQrRequest;
import com.cynolio.service.team.request.JoinTeamRequest;
import com.cynolio.service.team.request.LeaveTeamRequest;
import com.cynolio.service.team.request.ListTeamClubRequest;
import com.cynolio.service.team.request.MuteTeamMemberRequest;
import com.cynolio.service.team.request.RemoveTeamMemberRequest;
import com.cynolio.service.team.request.SetTeamBitsRequest;
import com.cynolio.service.team.request.SetTeamMemberBitsRequest;
import com.cynolio.service.team.request.UpdateTeamClubRequest;
import com.cynolio.service.team.request.UpdateTeamRequest;
import com.cynolio.service.user.request.GetUserListRequest;
import com.cynolio.service.user.request.GetUserRequest;
import com.cynolio.service.user.request.SetUserBitsRequest;
import com.cynolio.service.user.request.UpdateUserRequest;
import com.cynolio.service.util.JsonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Holds one StompClient at a time, created in connect; start, stop, send and every subscription
 * use that field, so init (through connect) has to run before any of them.
 */
public class SessionManager {

    /**
     * One matcher is shared by every subscription; each subscription filters the same
     * observeMessages stream by destination path with it.
     */
    private final static MessageMatcher MATCHER = new MessageMatcherImpl();
    /**
     * Used only by handleResponse to turn a pushed body into a JsonElement before it is converted
     * to Message2.
     */
    private static final JsonParser jsonParser = new JsonParser();
    /**
     * The current LoginSession. Only status 2 triggers the logged-in setup in onSessionChanged.
     * This class sets 0 when there is no token or on stop, 1 when a token is waiting for auto
     * login, 3 on logout and 4 on auth failure or kick.
     */
    private MutableLiveData<LoginSession> sessionState = new MutableLiveData<>();
    /**
     * Target of autoLogin's request; observeStates routes every value set here to onLoginResult.
     */
    private MutableLiveData<Result<LoginSession>> loginResult = new MutableLiveData<>();
    /**
     * Observed through onRegisterResult, so a successful Result set or posted here becomes the
     * current session; failures are ignored.
     */
    private MutableLiveData<Result<LoginSession>> connectionState = new ExLiveData<>();
    /**
     * Makes start open the client and stop close it only once per start/stop cycle.
     */
    private boolean started = false;
    private ServiceManager repositories;
    /**
     * Replaced on every connect call; the foreground listener and send read whichever instance is
     * current.
     */
    private StompClient client;
    /**
     * The sync subscriptions are kept in fields so that their doFinally handlers can remove
     * exactly their own Disposable from disposables.
     */
    private Disposable teamSubscription;
    private Disposable teamMemberSubscription;
    private Disposable teamMsgSubscription;
    private Disposable friendSubscription;
    private Disposable c2cMsgSubscription;
    private Disposable secretC2cSubscription;
    /**
     * Holds every push subscription and whatever bound requests add through bind; resetConnection
     * disposes it and swaps in a new instance on each connect and each CLOSED event.
     */
    private CompositeDisposable disposables;
    private Thread timeoutThread;

    /** 发送请求的超时时间 */
    public static final int TIMEOUT_MILLIS = 10 * 1000;
    /**
     * One entry per request that send did not fail at once; take releases an entry only after its
     * delay has run out, earliest expiry first.
     */
    private DelayQueue<DelayedRequest> timeoutQueue = new DelayQueue<>();

    /** 超时信号线程是否已终止 */
    private volatile boolean stopped = false;

    /** 堆积的请求有可能需要登录，有可能不需要登录 */
    private List<BaseRequest> pendingRequests = new ArrayList<>();
    /**
     * Requests that need login, queued while the socket was down or the session was not at status
     * 2; onSessionChanged flushes them when the status reaches 2.
     */
    private List<BaseRequest> pendingAuthRequests = new ArrayList<>();

    /**
     * Only stores the service manager; no observer, client or thread exists until init runs.
     */
    public SessionManager(ServiceManager repositories) {
        this.repositories = repositories;
    }

    public MutableLiveData<LoginSession> getSessionState() {
        return sessionState;
    }

    public MutableLiveData<Result<LoginSession>> getConnectionState() {
        return connectionState;
    }

    /** 登录或注册的结果; 成功后经 onLoginResult 成为当前会话 */
    public MediatorLiveData<Result<LoginSession>> newLoginResult() {
        MediatorLiveData<Result<LoginSession>> result = new MediatorLiveData<>();
        result.observeForever(this::onLoginResult);
        return result;
    }

    /**
     * Needs the client that connect creates. The open call runs once until stop, but
     * startTimeoutThread runs on every call and returns early while the timer thread is still
     * alive.
     */
    public void start() {
        if (!started) {
            started = true;
            stopped = false;
            client.open();
        }
        startTimeoutThread();
    }

    /**
     * Unlike logout and setDisconnected, this also persists the cleared session with
     * LoginSession.save, so the next restoreSession finds no token and starts at status 0.
     */
    public void stop() {
        if (started) {
            started = false;
            client.close();
        }

        // updateState changes the existing session object in place, so clearing the token affects
        // the same instance that observers already hold.
        LoginSession sessionState = updateState(0);
        sessionState.loginToken = null;
        LoginSession.save(sessionState);
        // setValue has to run on the main thread; it reaches onSessionChanged, which ignores
        // status 0.
        this.sessionState.setValue(sessionState);
        // This only sets the flag; the timer thread leaves its loop after its current take
        // returns.
        stopTimeoutThread();
    }

    /**
     * Returns without creating another thread while the one in timeoutThread is alive. The thread
     * is a daemon so that it does not keep the process running.
     */
    public void startTimeoutThread() {
        if (timeoutThread != null && timeoutThread.isAlive()) {
            return;
        }
        Runnable timeoutSignal = () -> SessionManager.this.runTimeoutLoop();
        timeoutThread = new Thread(timeoutSignal);
        timeoutThread.setName("SNAP_TIMER");
        timeoutThread.setDaemon(true);
        timeoutThread.start();
    }

    /**
     * take blocks until the earliest entry expires. The request is removed from both pending lists
     * under this object's monitor, so flushPending cannot send it afterwards. Then it is failed
     * with TIMEOUT and completed as unsuccessful. These callbacks run on the timer thread, not on
     * the main thread. For example, a request queued at time t is failed at about t + 10 s unless
     * removeFromQueue or clearPending took its entry out first.
     */
    private void runTimeoutLoop() {
        while (!stopped) {
            try {
                DelayedRequest request = timeoutQueue.take();
                if (request != null) {
                    synchronized (SessionManager.this) {
                        pendingRequests.remove(request.getRequest());
                        pendingAuthRequests.remove(request.getRequest());
                    }
                    request.getRequest().onFailure(ErrorCode.TIMEOUT.getCode());
                    request.getRequest().complete(false);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopTimeoutThread() {
        stopped = true;
    }

    /**
     * The observers are attached first so that the session posted by restoreSession reaches
     * onSessionChanged. restoreSession queues the saved session before connect creates the client
     * and starts the socket that later triggers autoLogin.
     */
    public void init() {
        observeStates();
        restoreSession();
        connect();
    }

    /**
     * Acts only when the current session reports isLogin. It puts the user id, the stored token
     * and LoginType.UID into the ContactInfo setters shown and sends a non-register login. Its
     * result lands in loginResult and then in onLoginResult.
     */
    private void autoLogin() {
        LoginSession session = sessionState.getValue();
        if (session != null && session.isLogin()) {
            Logger.info("StompService", "auto login");
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setLastTime(session.getUserId());
            contactInfo.setEmail(session.loginToken);
            contactInfo.setExtra(LoginType.UID);
            sendLogin(loginResult, contactInfo, false);
        }
    }

    /**
     * Without a token, the current session is replaced by a fresh one at status 0. With a token,
     * the same object moves to status 1 and keeps its data. postValue lets socket events on any
     * thread call this.
     */
    public void setConnecting() {
        LoginSession sessionState = this.sessionState.getValue();
        if (sessionState == null || TextUtils.isEmpty(sessionState.loginToken)) {
            sessionState = new LoginSession(0);
        } else {
            sessionState.status = 1;
        }

        this.sessionState.postValue(sessionState);
    }

    /**
     * Sets status 4 and drops the token in memory only; nothing is saved here. Used for auth
     * failures and kick pushes, and it calls setValue, so it must run on the main thread.
     */
    public void setDisconnected() {
        LoginSession sessionState = updateState(4);
        sessionState.loginToken = null;
        this.sessionState.setValue(sessionState);
    }

    /**
     * The logout request is bound directly instead of going through send. It is therefore neither
     * queued nor given a timeout entry, whatever the socket state. The session then moves to
     * status 3 without a token.
     */
    public void logout() {
        LogoutRequest logoutRequest = new LogoutRequest();
        bindRequest(logoutRequest);

        LoginSession sessionState = updateState(3);
        sessionState.loginToken = null;
        this.sessionState.setValue(sessionState);
    }

    /**
     * Returns the current session with its status changed in place, or a new one if there is none.
     * The caller still has to set or post it, and to clear the token if needed, for observers to
     * see the change.
     */
    private LoginSession updateState(int status) {
        LoginSession sessionState = this.sessionState.getValue();
        if (sessionState == null) {
            sessionState = new LoginSession(status);
        } else {
            sessionState.status = status;
        }

        return sessionState;
    }

    /** 恢复已保存的Session */
    private void restoreSession() {
        // A saved token moves the session to status 1 so that autoLogin on OPENED can use it.
        // Otherwise the status becomes 0, with a new session if nothing was saved. Status 2 is
        // never restored, so subscriptions and authenticated requests wait for a fresh login.
        LoginSession session = LoginSession.load();
        if (session != null && !TextUtils.isEmpty(session.loginToken)) {
            session.status = 1;
        } else {
            if (session == null) {
                session = new LoginSession(0);
            }
            session.status = 0;
        }

        sessionState.postValue(session);
    }

    /**
     * These observeForever registrations are never removed, so each further call adds another set
     * of handlers.
     */
    private void observeStates() {
        sessionState.observeForever(loginSession -> onSessionChanged(loginSession));
        loginResult.observeForever(result -> onLoginResult(result));
        connectionState.observeForever(result -> onRegisterResult(result));
    }

    /**
     * Every value with status 2, including a repeated one, runs this whole sequence again. Because
     * sessionState already holds the new value, isLoggedIn is true, so bindDeviceId and the
     * flushed requests are bound at once instead of being queued again.
     */
    private void onSessionChanged(LoginSession session) {
        if (session == null) {
            return;
        }

        // 2: 已登录
        if (session.status == 2) {
            subscribeAll();
            observeLoggedIn();
            bindDeviceId();
            flushPending(true);
            uploadPushToken();
        }
    }

    /**
     * On success the returned session becomes the current one through setValue. AUTH_FAIL and
     * BAD_DEVICE_ID drop the token through setDisconnected, so the next OPENED event does not auto
     * login. REQUIRED_PARAMETER_MISSING shows the network-unavailable text. Any other code shows
     * the message from ErrorCode.fromCode, or that same network text when the message is empty.
     */
    private void onLoginResult(Result<LoginSession> result) {
        if (result.isSuccess()) {
            Logger.info("StompService", "login done");
            sessionState.setValue(result.getData());
        } else {
            int code = result.getCode();
            Logger.info("StompService", "login fail code=" + code);
            if (code == ErrorCode.AUTH_FAIL.getCode() ||
                    code == ErrorCode.BAD_DEVICE_ID.getCode()) {
                setDisconnected();
            } else if (code == ErrorCode.REQUIRED_PARAMETER_MISSING.getCode()) {
                ToastUtils.showToast(AppContextHolder.getAppContext(),
                        R.string.net_not_available_check_it);
            } else {
                String msg = ErrorCode.fromCode(code).getMessage();
                if (TextUtils.isEmpty(msg)) {
                    msg = AppContextHolder.getAppContext().getString(R.string.net_not_available_check_it);
                }
                ToastUtils.showToast(AppContextHolder.getAppContext(), msg);
            }
        }
    }

    /**
     * Only success is handled; postValue means the session update reaches onSessionChanged on the
     * main thread later, not during this call.
     */
    private void onRegisterResult(Result<LoginSession> result) {
        if (result.isSuccess()) {
            Logger.info("StompService", "register done");
            sessionState.postValue(result.getData());
        }
    }

    private void uploadPushToken() {
        LiveDataHelper.observeForeverOnce(repositories.getAuthRepo().getLoginStateData(), (Observer) null);
    }


    /**
     * Reads the push service's device id and sends it as an account setting with the other
     * settings left null. A null liveData means no caller receives the result. It needs login, so
     * it goes through the authenticated path.
     */
    public void bindDeviceId() {
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        sendAccountSettings(null, deviceId, null, null);
    }

    /**
     * Waits for the database open state to reach 2, then removes itself, so each call acts once.
     * For example, the states 0, 1, 2 lead to one run of saveLoginInfo and syncSeqs, on 2. Any
     * other value is ignored.
     */
    private void observeLoggedIn() {
        MutableLiveData<Integer> loginState = repositories.getDatabase().getOpenState();
        loginState.observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                onStatusChanged(value);
            }

            public void onStatusChanged(Integer status) {
                if (status.intValue() == 2) {
                    loginState.removeObserver(this);
                    SessionManager.this.saveLoginInfo();
                    SessionManager.this.syncSeqs();
                }
            }
        });

    }

    /**
     * Inserts the session's UserInfo into the user table; nothing happens when there is no session
     * or no user info.
     */
    private void saveLoginInfo() {
        LoginSession sessionState = this.sessionState.getValue();
        UserInfo userInfo = sessionState != null ? sessionState.userInfo : null;
        if (userInfo != null) {
            repositories.getDatabase().getUserDao().insert(userInfo);
        }
    }

    /** 上报本地保存的Seq到服务器 */
    private void syncSeqs() {
        // Builds one JSON object with the stored friend timestamp, the c2c, secret c2c and system
        // seqs, and the team timestamp, plus per-team maps keyed by team id as a string. For
        // example, teams 7 and 9 give teamSeqMap {"7": seq of 7, "9": seq of 9}. It is sent as a
        // CheckUserRequest with no result LiveData.
        SettingsRepo settingsRepo = repositories.getSettingsRepo();
        long friendTimestamp = settingsRepo.getFriendTimestamp();

        JsonObject params = new JsonObject();
        params.addProperty("friendTs", friendTimestamp);
        params.addProperty("c2cSeq", settingsRepo.getC2cSeq());
        params.addProperty("secretC2cSeq", settingsRepo.getSecretC2cSeq());
        params.addProperty("systemSeq", settingsRepo.getSystemSeq());
        long teamTimestamp = settingsRepo.getTeamTimestamp();
        params.addProperty("teamTs", teamTimestamp);

        JsonObject teamSeqMap = new JsonObject();
        JsonObject teamMemberTsMap = new JsonObject();
        TeamRepo teamRepo = repositories.getTeamRepo();
        List<Long> teamIds = teamRepo.getTeamIds();
        // When there is no team id list, both maps are still sent, but empty.
        if (teamIds != null) {
            for (Long teamId : teamIds) {
                teamSeqMap.addProperty("" + teamId, settingsRepo.getTeamSeq(teamId.longValue()));
                teamMemberTsMap.addProperty("" + teamId, settingsRepo.getTeamMemberTimestamp(teamId.longValue()));
            }
        }

        params.add("teamSeqMap", teamSeqMap);
        params.add("teamMemberTsMap", teamMemberTsMap);
        sendCheckUser(null, params.toString());
    }

    private void connect() {
        // Each call builds a new client for the socket URL with connect and read timeouts of 1000,
        // and resetConnection gives it a fresh composite before any subscription is added.
        client = StompClientFactory.create(StompClientFactory.Type.OKHTTP, ServerUrls.getSocketUrl());
        client.setConnectTimeout(1000).setReadTimeout(1000);
        resetConnection();
        // This status subscription is not added to disposables, so the resetConnection run on
        // CLOSED does not cancel it, and later OPENED and CLOSED events keep arriving. Events are
        // handled on the main thread because the handlers call setValue.
        client.observeStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ServerResult>) serverResult -> SessionManager.this.onConnectionEvent(serverResult));
        client.connect();

        // When the app returns to the foreground with a nonzero session id, the listener
        // reconnects if the socket is down and the network is available. The other two callbacks
        // do nothing.
        AppLifecycleHelper.addListener(new AppLifecycleHelper.ClipboardListener() {
            @Override
            public void onForeground() {
                if (AppContextHolder.getSessionId() == 0L) {
                    return;
                }
                if (!SessionManager.this.client.isConnected() && NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
                    SessionManager.this.client.connect();
                }
            }

            @Override
            public void onBackground() {

            }

            @Override
            public void onClipboardChanged() {

            }
        });
    }

    /**
     * OPENED clears the stop flag set by a previous CLOSED, restarts the timer thread if needed,
     * logs in again and sends the requests that need no login. Requests that need login wait for
     * status 2. CLOSED fails everything outstanding, moves the session back to connecting and
     * disposes all subscriptions; onSessionChanged subscribes again at the next status 2.
     */
    private void onConnectionEvent(ServerResult serverResult) throws Exception {
        switch (serverResult.getStatus()) {
            case OPENED:
                stopped = false;
                startTimeoutThread();
                autoLogin();
                // autoLogin runs first, and because the socket is open its login request is bound
                // at once, ahead of the queued requests flushed here.
                flushPending(false);
                break;
            case CLOSED:
                clearPending();
                setConnecting();
                resetConnection();
                break;
            default:
                break;
        }

    }

    private synchronized void clearPending() {
        // On a closed connection this ends the timeout loop after its current wait. Requests that
        // were already bound are failed with NET_UNAVAILABLE before the queue is cleared. Requests
        // that were still pending are failed with NET_UNAVAILABLE and dropped.
        stopped = true;
        // Iterates a snapshot array so that entries can be removed from the live queue during the
        // loop.
        for (Object entry : timeoutQueue.toArray()) {
            DelayedRequest delayed = (DelayedRequest) entry;
            BaseRequest bound = delayed.getRequest();
            // remove returns false if the timer thread has already taken the entry, so that
            // request is not failed a second time here. Requests still in a pending list are
            // skipped because the two loops below fail them.
            if (timeoutQueue.remove(delayed) && !pendingRequests.contains(bound)
                    && !pendingAuthRequests.contains(bound)) {
                bound.onFailure(ErrorCode.NET_UNAVAILABLE.getCode());
                bound.complete(false);
            }
        }
        // Drops any entries added to the queue while the loop above was running.
        timeoutQueue.clear();
        for (BaseRequest request : pendingRequests) {
            request.onFailure(ErrorCode.NET_UNAVAILABLE.getCode());
        }
        pendingRequests.clear();

        for (BaseRequest request : pendingAuthRequests) {
            request.onFailure(ErrorCode.NET_UNAVAILABLE.getCode());
        }
        pendingAuthRequests.clear();
    }

    /**
     * Holds the same monitor as clearPending, removeFromQueue and the timer's removal. True sends
     * only the login-requiring list and false only the other list. The requests already have
     * timeout entries from send, so binding them adds none.
     */
    private synchronized void flushPending(boolean isLogin) {
        try {
            if (isLogin) {
                for (BaseRequest request : pendingAuthRequests) {
                    bindRequest(request);
                }

                pendingAuthRequests.clear();
            } else {
                for (BaseRequest request : pendingRequests) {
                    bindRequest(request);
                }

                pendingRequests.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every subscription filters the same client message stream and adds itself to disposables, so
     * this needs the composite created by connect or resetConnection.
     */
    private void subscribeAll() {
        subscribeResponses();
        subscribeFriendSync();
        subscribeTeamSync();
        subscribeTeamMemberSync();
        subscribeTeamMsgSync();
        subscribeC2cSync();
        subscribeSecretC2cSync();
        subscribeKick();
        subscribeMarkRead();
    }

    /**
     * No observeOn here, so handleIndexUpdate runs on whatever thread the client emits on.
     */
    private void subscribeMarkRead() {
        Disposable disposable = client.observeMessages()
                .filter(SessionManager::matchesMarkRead)
                .subscribe(this::markRead);

        disposables.add(disposable);
    }

    private static boolean matchesMarkRead(StompMessage message) throws Exception {
        return MATCHER.matches("/notify/msg/mark", message);
    }

    /**
     * Pushes that arrive while no message repository exists are dropped.
     */
    private void markRead(StompMessage message) throws Exception {
        if (message == null) {
            return;
        }

        MessageRepo messageRepo = repositories.getMessageRepo();
        if (messageRepo == null) {
            return;
        }

        messageRepo.handleIndexUpdate(message.getBody());
    }

    /**
     * The kick handler moves to the main thread because setDisconnected calls setValue.
     */
    private void subscribeKick() {
        Disposable disposable = client.observeMessages()
                .filter(SessionManager::matchesKick)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onKick);

        disposables.add(disposable);
    }

    private static boolean matchesKick(StompMessage message) throws Exception {
        return MATCHER.matches("/notify/kick", message);
    }

    /**
     * Any matching non-null push moves the session to status 4 and drops the token.
     */
    private void onKick(StompMessage message) throws Exception {
        if (message != null) {
            setDisconnected();
        }
    }

    private static boolean matchesTeamSync(StompMessage message) throws Exception {
        return MATCHER.matches("/notify/sync/team", message);
    }

    /**
     * When the stream completes, errors or is disposed, doFinally removes this subscription from
     * the composite.
     */
    private void subscribeTeamSync() {
        teamSubscription = client.observeMessages()
                .filter(SessionManager::matchesTeamSync)
                .doFinally(this::resubscribeTeamSync)
                .subscribe(this::saveTeamInfo);

        disposables.add(teamSubscription);
    }

    private void resubscribeTeamSync() throws Exception {
        // CompositeDisposable.remove also disposes the removed Disposable; this only cleans up and
        // does not subscribe again.
        disposeSubscription(teamSubscription);
    }

    /**
     * The body is handed to the team repository as it is; a missing repository makes the push a
     * no-op.
     */
    private void saveTeamInfo(StompMessage message) throws Exception {
        if (message == null) {
            return;
        }

        TeamRepo teamRepo = repositories.getTeamRepo();
        if (teamRepo == null) {
            return;
        }

        teamRepo.syncTeams(message.getBody());
    }

    /**
     * Same pattern as the team sync: filter by path, clean up in doFinally, and store into the
     * repository.
     */
    private void subscribeTeamMemberSync() {
        teamMemberSubscription = client.observeMessages()
                .filter(SessionManager::matchesTeamMemberSync)
                .doFinally(this::resubscribeTeamMemberSync)
                .subscribe(this::saveTeamMemberInfo);

        disposables.add(teamMemberSubscription);
    }

    private static boolean matchesTeamMemberSync(StompMessage message) throws Exception {
        return MATCHER.matches("/notify/sync/team/member", message);
    }

    private void resubscribeTeamMemberSync() throws Exception {
        disposeSubscription(teamMemberSubscription);
    }

    private void saveTeamMemberInfo(StompMessage message) throws Exception {
        if (message == null) {
            return;
        }

        TeamRepo teamRepo = repositories.getTeamRepo();
        if (teamRepo == null) {
            return;
        }

        // Member changes go to syncTeamMembers, separate from the team list updates handled by
        // saveTeamInfo.
        teamRepo.syncTeamMembers(message.getBody());
    }

    /**
     * Team message pushes are inserted through MessageRepo rather than TeamRepo.
     */
    private void subscribeTeamMsgSync() {
        teamMsgSubscription = client.observeMessages()
                .filter(SessionManager::matchesTeamMsgSync)
                .doFinally(this::resubscribeTeamMsgSync)
                .subscribe(this::saveTeamMsgs);

        disposables.add(teamMsgSubscription);
    }

    private static boolean matchesTeamMsgSync(StompMessage message) throws Exception {
        return MATCHER.matches("/notify/sync/msg/team", message);
    }

    private void resubscribeTeamMsgSync() throws Exception {
        disposeSubscription(teamMsgSubscription);
    }

    private void saveTeamMsgs(StompMessage message) throws Exception {
        if (message == null) {
            return;
        }

        MessageRepo messageRepo = repositories.getMessageRepo();
        if (messageRepo == null) {
            return;
        }

        messageRepo.insertSyncTeamMsgs(message.getBody());
    }

    /**
     * One-to-one message pushes are inserted through insertSyncC2cMsgs.
     */
    private void subscribeC2cSync() {
        c2cMsgSubscription = client.observeMessages()
                .filter(SessionManager::matchesC2cSync)
                .doFinally(this::resubscribeC2cSync)
                .subscribe(this::saveC2cMsgs);

        disposables.add(c2cMsgSubscription);
    }

    private static boolean matchesC2cSync(StompMessage message) throws Exception {
        return MATCHER.matches("/notify/sync/msg/c2c", message);
    }

    private void resubscribeC2cSync() throws Exception {
        disposeSubscription(c2cMsgSubscription);
    }

    private void saveC2cMsgs(StompMessage message) throws Exception {
        if (message == null) {
            return;
        }

        MessageRepo messageRepo = repositories.getMessageRepo();
        if (messageRepo == null) {
            return;
        }

        messageRepo.insertSyncC2cMsgs(message.getBody());
    }

    /**
     * Secret one-to-one pushes use their own path and their own insert method.
     */
    private void subscribeSecretC2cSync() {
        secretC2cSubscription = client.observeMessages()
                .filter(SessionManager::matchesSecretC2cSync)
                .doFinally(this::resubscribeSecretC2cSync)
                .subscribe(this::saveSecretC2cMsgs);

        disposables.add(secretC2cSubscription);
    }

    private static boolean matchesSecretC2cSync(StompMessage message) throws Exception {
        return MATCHER.matches("/notify/sync/msg/secret/c2c", message);
    }

    private void resubscribeSecretC2cSync() throws Exception {
        disposeSubscription(secretC2cSubscription);
    }

    private void saveSecretC2cMsgs(StompMessage message) throws Exception {
        if (message == null) {
            return;
        }

        MessageRepo messageRepo = repositories.getMessageRepo();
        if (messageRepo == null) {
            return;
        }

        messageRepo.insertSyncSecretC2cMsgs(message.getBody());
    }

    /**
     * Friend list pushes are passed to syncFriendsFromJson.
     */
    private void subscribeFriendSync() {
        friendSubscription = client.observeMessages()
                .filter(SessionManager::matchesFriendSync)
                .doFinally(this::resubscribeFriendSync)
                .subscribe(this::saveFriends);

        disposables.add(friendSubscription);
    }

    private static boolean matchesFriendSync(StompMessage message) throws Exception {
        return MATCHER.matches("/notify/sync/friend", message);
    }

    private void resubscribeFriendSync() throws Exception {
        disposeSubscription(friendSubscription);
    }

    private void saveFriends(StompMessage message) throws Exception {
        if (message == null) {
            return;
        }

        FriendRepo friendRepo = repositories.getFriendRepo();
        if (friendRepo == null) {
            return;
        }

        friendRepo.syncFriendsFromJson(message.getBody());
    }

    /**
     * A null subscription, for example one whose field was never assigned, is ignored.
     */
    private void disposeSubscription(Disposable subscription) {
        if (subscription != null) {
            disposables.remove(subscription);
        }
    }

    /**
     * Unlike the sync subscriptions, this one listens on every path in NotifyPaths.msgPaths and
     * keeps no field of its own.
     */
    private void subscribeResponses() {
        Disposable disposable = client.observeMessages()
                .filter(SessionManager::matchesResponse)
                .subscribe(this::handleResponse);

        disposables.add(disposable);
    }

    private static boolean matchesResponse(StompMessage message) throws Exception {
        return MATCHER.matches(NotifyPaths.msgPaths, message);
    }

    /**
     * A disposed CompositeDisposable immediately disposes anything added later, so a new instance
     * has to replace it rather than being reused. Disposing the old one cancels every push
     * subscription and every request binding made through it.
     */
    private void resetConnection() {
        if (disposables != null) {
            disposables.dispose();
        }

        disposables = new CompositeDisposable();
    }

    /**
     * True only for status 2 exactly; statuses 1, 3 and 4 all count as not logged in.
     */
    private boolean isLoggedIn() {
        LoginSession session = sessionState.getValue();
        return session != null && session.status == 2;
    }

    /**
     * Skips a missing repository, a null message and an empty body. Otherwise it parses the body,
     * converts it to Message2 and passes it to receiveMessage.
     */
    private void handleResponse(StompMessage message) throws Exception {
        MessageRepo messageRepo = repositories.getMessageRepo();
        if (messageRepo != null && message != null) {
            if (!TextUtils.isEmpty(message.getBody())) {
                JsonElement element = jsonParser.parse(message.getBody());
                if (element == null) {
                    return;
                }

                Message2 msg = JsonUtils.fromJsonElement(element, Message2.class);
                messageRepo.receiveMessage(msg);
            }
        }
    }

    /**
     * The manager is set before bind, and the current composite is passed in, so whatever the
     * request registers there is cancelled by the next resetConnection.
     */
    private void bindRequest(BaseRequest request) {
        request.setManager(repositories);
        request.bind(client, disposables);
    }

    private void sendAuthenticated(BaseRequest request) {
        send(request, true);
    }


    /**
     * Removes every timeout entry whose tag equals the request's tag. TextUtils.equals treats
     * two null tags as equal, so a request with a
     * null tag removes all entries that also have null tags.
     */
    public synchronized void removeFromQueue(BaseRequest request) {
        Iterator<DelayedRequest> iterator = timeoutQueue.iterator();
        while (iterator.hasNext()) {
            DelayedRequest delayedRequest = iterator.next();
            if (TextUtils.equals(delayedRequest.getRequest().tag, request.tag)) {
                iterator.remove();
            }
        }
    }

    /**
     * Socket down but network available: start connecting and queue the request by its login flag.
     * Socket down and no network: fail it at once with NET_UNAVAILABLE, with no complete call and
     * no timeout entry. Socket up: a request that needs login is bound only at status 2 and is
     * queued otherwise; all other requests are bound immediately.
     */
    private void send(BaseRequest request, boolean isAuthenticated) {
        if (!client.isConnected()) {
            if (NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
                client.connect();
                synchronized (request) {
                    if (isAuthenticated) {
                        pendingAuthRequests.add(request);
                    } else {
                        pendingRequests.add(request);
                    }
                }
            } else {
                request.onFailure(ErrorCode.NET_UNAVAILABLE.getCode());
                return;
            }
        } else {
            if (isAuthenticated) {
                if (isLoggedIn()) {
                    bindRequest(request);
                } else {
                    synchronized (request) {
                        pendingAuthRequests.add(request);
                    }
                }
            } else {
                bindRequest(request);
            }
        }

        // Every request that was not failed above ends up here, whichever branch ran before, so
        // each request gets one timeout entry. A request that times out while pending is taken
        // out of its pending list, so it is not sent later.
        timeoutQueue.add(new DelayedRequest(request, TIMEOUT_MILLIS));
    }

    /** 登录 */
    public void sendLogin(MutableLiveData<Result<LoginSession>> liveData, ContactInfo contactInfo, boolean isRegister) {
        LoginRequest loginRequest = new LoginRequest(liveData, contactInfo, isRegister);
        send(loginRequest, false);
    }

    /*-注册-------------------------------------------------------------------------------------------------*/
    public void sendRegister(MutableLiveData<Result<LoginSession>> liveData, ContactInfo contactInfo) {
        RegisterRequest registerRequest = new RegisterRequest(liveData, contactInfo);
        send(registerRequest, false);
    }

    /*-发送验证码-------------------------------------------------------------------------------------------------*/
    public void sendVerifyCode(MutableLiveData<Result<Pair<String, Boolean>>> liveData, String target, SmsScene scene) {
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(liveData, target, scene);
        send(request, false);
    }

    /*-校验验证码并更新账号-------------------------------------------------------------------------------------------------*/
    public void sendCheckVerifyCode(MutableLiveData<Result<Boolean>> liveData, String identifier, String target,
                                  String code, SmsScene scene) {
        CheckVerifyCodeRequest request = new CheckVerifyCodeRequest(liveData, identifier, target, code, scene);
        send(request, false);
    }

    /*-设置用户全局配置-------------------------------------------------------------------------------------------------*/
    public void sendAccountSettings(MutableLiveData<Result<Boolean>> liveData, String deviceId, Boolean shownotice, Boolean playSound) {
        AccountSettingsRequest settingsRequest = new AccountSettingsRequest(liveData, deviceId, shownotice, playSound);
        sendAuthenticated(settingsRequest);
    }

    /**
     * Authenticated: before login it waits in pendingAuthRequests and is sent at status 2, unless
     * its timeout expires first.
     */
    public void sendUpdateUser(MutableLiveData<Result<Long>> liveData, String nick, String icon) {
        UpdateUserRequest request = new UpdateUserRequest(liveData, nick, icon);
        sendAuthenticated(request);
    }

    /*--更新手机号------------------------------------------------------------------------------------------------*/
    public void sendChangeMobile(MutableLiveData<Result<UserInfo>> liveData, String identifier, String target, String code) {
        ChangeMobileRequest changeMobileRequest = new ChangeMobileRequest(liveData, identifier, target, code);
        sendAuthenticated(changeMobileRequest);
    }

    /*--获取用户列表------------------------------------------------------------------------------------------------*/
    public void sendGetUsers(MutableLiveData<Result<List<UserInfo>>> liveData, List<Long> uids) {
        GetUserListRequest request = new GetUserListRequest(liveData, uids);
        sendAuthenticated(request);
    }

    /**
     * The primitive uid is boxed to Long for the request constructor.
     */
    public void sendGetUserById(MutableLiveData<Result<UserInfo>> liveData, long uid) {
        GetUserRequest getUserRequest = new GetUserRequest(liveData, Long.valueOf(uid));
        sendAuthenticated(getUserRequest);
    }

    /**
     * Message sends follow the same timeout rule: a send that is not answered and not removed from
     * the queue within 10000 ms fails with TIMEOUT.
     */
    public void sendMessage(MutableLiveData<Result<Message2>> liveData, Message2 message) {
        MsgSendRequest sendRequest = new MsgSendRequest(liveData, message);
        sendAuthenticated(sendRequest);
    }

    public void sendCreateTeam(MutableLiveData<Result<TeamInfo>> liveData, List<Long> uids, String name, String icon) {
        CreateTeamRequest createTeamRequest = new CreateTeamRequest(liveData, uids, name, icon);
        sendAuthenticated(createTeamRequest);
    }

    /** 修改好友的某项设置 */
    public void sendSetFriendBits(MutableLiveData<Result<FriendInfo>> liveData, long teamId, int item, boolean value) {
        SetBitsRequest request = new SetBitsRequest(liveData, teamId, item, value);
        sendAuthenticated(request);
    }

    /** 修改用户的某项设置 */
    public void sendSetUserBits(MutableLiveData<Result<Boolean>> liveData, long teamId, int item, boolean value) {
        SetUserBitsRequest request = new SetUserBitsRequest(liveData, teamId, item, value);
        sendAuthenticated(request);
    }

    /** 修改群成员的某项设置 */
    public void sendSetTeamMemberBits(MutableLiveData<Result<Boolean>> liveData, long teamId, int item, boolean value) {
        SetTeamMemberBitsRequest request = new SetTeamMemberBitsRequest(liveData, teamId, item, value);
        sendAuthenticated(request);
    }

    /** 设置群配置 */
    public void sendSetTeamBits(MutableLiveData<Result<TeamInfo>> liveData, long teamId, int item, boolean value) {
        SetTeamBitsRequest request = new SetTeamBitsRequest(liveData, teamId, item, value);
        sendAuthenticated(request);
    }

    /** 添加群成员 */
    public void sendAddTeamMembers(MutableLiveData<Result<List<TeamMember>>> liveData, long teamId, ArrayList<Long> uids) {
        AddTeamMemberRequest request = new AddTeamMemberRequest(liveData, teamId, uids);
        sendAuthenticated(request);
    }

    /** 获得team的成员信息 */
    public void sendGetTeamMembersByIds(MutableLiveData<Result<List<TeamMember>>> liveData, long teamId, List<Long> uids) {
        GetTeamMembersRequest request = new GetTeamMembersRequest(liveData, teamId, uids);
        sendAuthenticated(request);
    }

    /** 踢出群成员 */
    public void sendRemoveTeamMembers(MutableLiveData<Result<List<TeamMember>>> liveData, long teamId, List<Long> uids) {
        RemoveTeamMemberRequest request = new RemoveTeamMemberRequest(liveData, teamId, uids);
        sendAuthenticated(request);
    }

    /** 修改群成员列表 */
    public void sendMuteTeamMembers(MutableLiveData<Result<List<TeamMember>>> liveData, long teamId, List<Long> uids, boolean invite) {
        MuteTeamMemberRequest memberRequest = new MuteTeamMemberRequest(liveData, teamId, uids, invite);
        sendAuthenticated(memberRequest);
    }

    /** 删除用户或退出群聊 */
    public void sendLeaveTeam(MutableLiveData<Result<Boolean>> liveData, long teamId, Long uid) {
        LeaveTeamRequest leaveTeamRequest = new LeaveTeamRequest(liveData, teamId, uid);
        sendAuthenticated(leaveTeamRequest);
    }

    /** 解散team */
    public void sendDismissTeam(MutableLiveData<Result<Boolean>> liveData, long teamId) {
        DismissTeamRequest request = new DismissTeamRequest(liveData, teamId);
        sendAuthenticated(request);
    }

    /** 获取群信息 */
    public void sendGetTeamInfo(MutableLiveData<Result<Pair<TeamInfo, List<TeamMember>>>> liveData, long targetId) {
        GetTeamRequest teamRequest = new GetTeamRequest(liveData, targetId);
        sendAuthenticated(teamRequest);
    }

    /*--添加联系人-------------------------------------------------------------------------------------------------*/
    public void sendAddFriend(MutableLiveData<Result<Pair<Long, FriendInfo>>> liveData, long uid, String alias,
                              FriendSource source, Boolean confirm) {
        AddFriendRequest request = new AddFriendRequest(liveData, uid, alias, source, confirm);
        sendAuthenticated(request);
    }

    /*--申请添加联系人------------------------------------------------------------------------------------------------*/
    public void sendFriendRequest(MutableLiveData<Result<Long>> liveData, long targetId, String token, String name, FriendSource source) {
        ApplyFriendRequest request = new ApplyFriendRequest(liveData, targetId, token, name, source);
        sendAuthenticated(request);
    }

    /*--查询联系人------------------------------------------------------------------------------------------------*/
    public void sendQueryContact(MutableLiveData<Result<UserInfo>> liveData, String account) {
        QueryContactRequest request = new QueryContactRequest(liveData, account);
        sendAuthenticated(request);
    }

    /*--获取自己的token-------------------------------------------------------------------------------------------------*/
    public void sendGetToken(MutableLiveData<Result<String>> liveData) {
        GetTokenRequest tokenRequest = new GetTokenRequest(liveData);
        sendAuthenticated(tokenRequest);
    }

    /**
     * Like sendGetToken, it takes only a result LiveData and needs login.
     */
    public void sendGetSessionKey(MutableLiveData<Result<ExpiringToken>> liveData) {
        SessionKeyRequest request = new SessionKeyRequest(liveData);
        sendAuthenticated(request);
    }

    /**
     * syncSeqs calls this with a null liveData and the serialised seq object as data.
     */
    public void sendCheckUser(MutableLiveData<Result<Long>> liveData, String data) {
        CheckUserRequest userRequest = new CheckUserRequest(liveData, data);
        sendAuthenticated(userRequest);
    }

    /*--批量上传联系人------------------------------------------------------------------------------------------------*/
    public void sendAddContacts(List<AddressBook> dataSet) {
        ContactAddRequest request = new ContactAddRequest(dataSet);
        sendAuthenticated(request);
    }

    /*-设置alias-----------------------------------------------------------------------------------------------------*/
    public void sendSetFriendAlias(MutableLiveData<Result<Boolean>> liveData, long teamId, String alias) {
        SetAliasRequest request = new SetAliasRequest(liveData, teamId, alias);
        sendAuthenticated(request);
    }

    /*-更新群信息----------------------------------------------------------------------------------------------------*/
    public void sendUpdateTeam(MutableLiveData<Result<Boolean>> liveData, long teamId, String name, String desc, String icon, String cats) {
        UpdateTeamRequest request = new UpdateTeamRequest(liveData, teamId, name, desc, icon, cats);
        sendAuthenticated(request);
    }

    /*-删除好友----------------------------------------------------------------------------------------------------*/
    public void sendDeleteFriend(MutableLiveData<Result<Boolean>> liveData, long targetId) {
        DeleteFriendRequest request = new DeleteFriendRequest(liveData, targetId);
        sendAuthenticated(request);
    }

    /*--更新会话序号------------------------------------------------------------------------------------------------*/
    public void sendMarkRead(long startId, SessionType sessionType, long accountUid) {
        MsgMarkRequest markRequest = new MsgMarkRequest(null, startId, sessionType, accountUid);
        sendAuthenticated(markRequest);
    }

    /*-获取最近的会话列表--------------------------------------------------------------------------------------------*/
    public void sendGetRecent(MutableLiveData<Result<List<SessionIndex>>> liveData, long startReference, SessionType numberRecent) {
        SessionMarkListRequest request = new SessionMarkListRequest(liveData, startReference, numberRecent);
        sendAuthenticated(request);
    }

    /*-更新消息序号------------------------------------------------------------------------------------------------*/
    public void sendUpdateMsgSeq(String page) {
        MsgSeqUpdateRequest updateRequest = new MsgSeqUpdateRequest(null, page);
        sendAuthenticated(updateRequest);
    }

    /*-生成邀请二维码---------------------------------------------------------------------------------------------------*/
    public void sendQrCode(MutableLiveData<Result<String>> liveData, QrCodeType type, long targetId) {
        QrCodeGetRequest request = new QrCodeGetRequest(liveData, type, targetId);
        sendAuthenticated(request);
    }

    /*-解析二维码扫描的结果---------------------------------------------------------------------------------------------------*/
    public void sendQueryQrCode(MutableLiveData<Result<TeamDetailData>> liveData, String qrResult) {
        QrCodeQueryRequest request = new QrCodeQueryRequest(liveData, qrResult);
        sendAuthenticated(request);
    }

    /*--- 扫码入群-------------------------------------------------------------------------------------------------*/
    public void sendJoinTeamByQr(MutableLiveData<Result<Pair<TeamInfo, List<TeamMember>>>> liveData, String code) {
        JoinTeamByQrRequest request = new JoinTeamByQrRequest(liveData, code);
        sendAuthenticated(request);
    }

    /** 加入群 */
    public void sendJoinTeam(MutableLiveData<Result<Pair<TeamInfo, List<TeamMember>>>> liveData, long teamId, long targetId, FriendSource source) {
        JoinTeamRequest request = new JoinTeamRequest(liveData, teamId, targetId, source);
        sendAuthenticated(request);
    }

    /*--- 删除群公告-----------------------------------------------------------------------------------------------------*/
    public void sendDeleteTeamClub(MutableLiveData<Result<Boolean>> liveData, long teamId, long startId) {
        DeleteTeamClubRequest deleteClubRequest = new DeleteTeamClubRequest(liveData, teamId, startId);
        sendAuthenticated(deleteClubRequest);
    }

    /**
     * Needs login; all five arguments go into JoinTeamApplyRequest unchanged.
     */
    public void sendJoinTeamApply(MutableLiveData<Result<Boolean>> liveData, long uid, String alias,
                                 FriendSource source, String extra) {
        JoinTeamApplyRequest request = new JoinTeamApplyRequest(liveData, uid, alias, source, extra);
        sendAuthenticated(request);
    }

    /*--编辑群公告------------------------------------------------------------------------------------------------------*/
    public void sendUpdateTeamClub(MutableLiveData<Result<TeamClub>> liveData, long targetId, long referenceTimestamp,
                               String title, String content, String tag, String image) {
        UpdateTeamClubRequest request = new UpdateTeamClubRequest(liveData, targetId, referenceTimestamp,
                title, content, tag, image);
        sendAuthenticated(request);
    }

    /*--发布群公告------------------------------------------------------------------------------------------------------*/
    public void sendAddTeamClub(MutableLiveData<Result<TeamClub>> liveData, long targetId, String title,
                               String content, String tag, String image) {
        AddTeamClubRequest request = new AddTeamClubRequest(liveData, targetId, title, content, tag, image);
        sendAuthenticated(request);
    }

    /*--获取群公告------------------------------------------------------------------------------------------------------*/
    public void sendListTeamClubs(MutableLiveData<Result<List<TeamClub>>> liveData, long startClubId) {
        ListTeamClubRequest request = new ListTeamClubRequest(liveData, startClubId);
        sendAuthenticated(request);
    }

    /**
     * Needs login; the parameter string is passed unchanged and the MiniApp result comes back
     * through the LiveData.
     */
    public void sendGetAppInfo(MutableLiveData<Result<MiniApp>> liveData, String appInfoParams) {
        AppInfoRequest request = new AppInfoRequest(liveData, appInfoParams);
        sendAuthenticated(request);
    }

    public void sendGetAccessCode(MutableLiveData<Result<String>> liveData, String clientId) {
        AccessCodeRequest request = new AccessCodeRequest(liveData, clientId);
        sendAuthenticated(request);
    }

    /**
     * A queue entry that pairs a request with a fixed expiry time. The expiry is set at
     * construction, so the time a request spends queued for the socket or for login counts toward
     * its timeout.
     */
    private class DelayedRequest implements Delayed {
        private BaseRequest request;
        private long expireAtNanos;

        @Override
        public int compareTo(Delayed o) {
            return compareDelay(o);
        }

        public DelayedRequest(BaseRequest request, long delayMillis) {
            this.request = request;
            // For example, a delay of 10000 ms becomes 10,000,000,000 ns, added to the current
            // nanoTime.
            this.expireAtNanos = TimeUnit.NANOSECONDS.convert(delayMillis, TimeUnit.MILLISECONDS) + System.nanoTime();
        }

        public BaseRequest getRequest() {
            return request;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            // DelayQueue asks for nanoseconds. The value turns zero or negative once the expiry
            // has passed, and only then does take release the entry.
            return expireAtNanos - System.nanoTime();
        }

        /**
         * Returns only the sign of the difference instead of casting it to int, so large
         * nanosecond gaps compare correctly. For example, remaining times of 3 s and 5 s give a
         * difference of -2,000,000,000 ns, which returns -1, so the earlier expiry sorts first.
         */
        public int compareDelay(Delayed delayed) {
            if (delayed == this) {
                return 0;
            }

            long diff = getDelay(TimeUnit.NANOSECONDS) - delayed.getDelay(TimeUnit.NANOSECONDS);
            return diff != 0 ? diff < 0 ? -1 : 1 : 0;
        }
    }
}
