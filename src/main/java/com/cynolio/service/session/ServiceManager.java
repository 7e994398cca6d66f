/*
 * Holds the app-wide login state and the per-user services built on it: the database, the
 * repositories, the request dispatcher and a three-thread executor. init must run before
 * getInstance, which otherwise returns null. The constructor wires SessionManager,
 * RequestDispatcher, RepoHolder and AuthRepo to this instance, then observes the session state and
 * starts the manager. Each non-null LoginSession is routed by status either to setAuthInfo, which
 * reopens per-user data only when the user changes, or to kickOut, which tears it down and
 * notifies the listener.
 */
package com.cynolio.service.session;

import android.content.Context;

import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.Logger;
import com.cynolio.service.db.UserDatabase;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.repo.AddrBookRepo;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.repo.BadgeRepo;
import com.cynolio.service.repo.FriendRepo;
import com.cynolio.service.repo.MessageRepo;
import com.cynolio.service.repo.MiscRepo;
import com.cynolio.service.repo.RepoHolder;
import com.cynolio.service.repo.SettingsRepo;
import com.cynolio.service.repo.TeamRepo;
import com.cynolio.service.repo.UserRepo;
import com.cynolio.service.repo.WalletRepo;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ServiceManager {
	private SessionManager authManager;
	private LoginSession authInfo;
	private AuthListener listener;
	private RequestDispatcher requests;
	private UserDatabase database;
	/**
	 * Fixed pool of three threads shared by all callers of getExecutor for the manager's lifetime.
	 */
	private Executor executor = Executors.newFixedThreadPool(3);
	private RepoHolder repositories;
	private AuthRepo authRepo;
	private String pushToken;

	/**
	 * Set only by init; each call replaces the previous instance.
	 */
	public static ServiceManager instance;

	public void setListener(AuthListener listener) {
		this.listener = listener;
	}

	public AuthListener getListener() {
		return listener;
	}

	public static void init(Context context) {
		instance = new ServiceManager(context);
	}

	public static ServiceManager getInstance() {
		return instance;
	}

	public SessionManager getAuthManager() {
		return authManager;
	}

	public RequestDispatcher getRequests() {
		return requests;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * Set only through setUserId and kept apart from authInfo, which is what getCurrentUserId
	 * reads.
	 */
	public long userId;

	private ServiceManager(Context context) {
		database = new UserDatabase(context);
		authManager = new SessionManager(this);
		requests = new RequestDispatcher(this);
		repositories = new RepoHolder(this);
		authRepo = new AuthRepo(this);

		// The observer is registered before init, so any session state that init publishes reaches
		// onAuthManagerChanged.
		authManager.getSessionState().observeForever(this::onAuthManagerChanged);
		authManager.init();
	}

	private void onAuthManagerChanged(LoginSession s) {
		// Null sessions are skipped, so status handling always has a session to read.
		if (s == null) return;
		handleAuthState(s);
	}

	public Executor getExecutor() {
		return executor;
	}

	// States 1 and 2 take over the session, states 3 and 4 end it.
	private void handleAuthState(LoginSession s) {
		switch (s.status) {
			case 1:
			case 2:
				setAuthInfo(s);
				break;
			case 3:
			case 4:
				kickOut(s.status);
				break;
			default:
				break;
		}
	}

	public void setAuthInfo(LoginSession info) {
		Logger.log("EasyService", "set auth info state= " + info.status);
		authInfo = info;
		// Per-user setup runs only on a new user. After kickOut the id is 0, so it reopens; if
		// user 42 logs in again while the id is already 42, only authManager.start runs. The
		// database is named from the user id, for example "42user".
		if (AppContextHolder.getSessionId() == 0L || AppContextHolder.getSessionId() != info.getUserId()) {
			AppContextHolder.setSessionId(info.getUserId());
			repositories.start();
			database.open(info.getUserId() + "user");
		}
		authManager.start();
	}

	public void kickOut(int code) {
		// The session id is zeroed first, so the next setAuthInfo always counts as a new user and
		// reopens everything. The session is dropped, so the current user getters give 0 and "".
		AppContextHolder.setSessionId(0L);
		authInfo = null;
		clearSessionData();
		if (listener != null) {
			listener.onKicked(code);
		}
	}

	/**
	 * Teardown order: stop the session manager, destroy the repositories, then close the database.
	 */
	private void clearSessionData() {
		authManager.stop();
		repositories.destroy();
		if (database != null) {
			database.close();
		}
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String token) {
		this.pushToken = token;
	}

	public interface AuthListener {
		void onStateChanged(boolean isOk);

		void onKicked(int code);
	}

	public UserDatabase getDatabase() {
		return database;
	}


	public LoginSession getAuthInfo() {
		return authInfo;
	}

	/**
	 * These getters return 0 or "" while no session is set, for example after kickOut.
	 */
	public final long getCurrentUserId() {
		return authInfo != null ? authInfo.getUserId() : 0L;
	}

	public final String getCurrentAccount() {
		return authInfo != null ? authInfo.getAccountId() : "";
	}

	public final String getCurrentLoginToken() {
		return authInfo != null ? authInfo.loginToken : "";
	}

	public final String getCurrentAvatar() {
		return authInfo != null ? authInfo.userInfo.icon : "";
	}

	public final String getCurrentNick() {
		return authInfo != null ? authInfo.userInfo.nick : "";
	}

	public final String getCurrentUserName() {
		return authInfo != null ? authInfo.getUserName() : "";
	}

	/**
	 * Reads the same userInfo.icon field as getCurrentAvatar.
	 */
	public final String getCurrentAvatarAlias() {
		return authInfo != null ? authInfo.userInfo.icon : "";
	}

	public final AuthRepo getAuthRepo() {return authRepo;}

	public final SettingsRepo getSettingsRepo() {
		return repositories.getSettingsRepo();
	}

	public final FriendRepo getFriendRepo() {
		return repositories.getFriendRepo();
	}

	public final MiscRepo getMiscRepo() { return repositories.getMiscRepo(); }

	public final TeamRepo getTeamRepo() {
		return repositories.getTeamRepo();
	}

	public final MessageRepo getMessageRepo() {
		return repositories.getMessageRepo();
	}

	public final UserRepo getUserRepo() {
		return repositories.getUserRepo();
	}

	public final BadgeRepo getBadgeRepo() {
		return repositories.getBadgeRepo();
	}

	public final AddrBookRepo getAddrBookRepo() {
		return repositories.getAddrBookRepo();
	}

	public final WalletRepo getWalletRepo() {
		return repositories.getWalletRepo();
	}
}
