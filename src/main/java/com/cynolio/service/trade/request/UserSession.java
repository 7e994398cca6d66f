/*
 * Gives trade requests the signed-in user's uid and a wrapper around the AuthRepo that
 * ServiceManager holds. The repo's token is read for signing, and its login state can be watched;
 * both static members read the ServiceManager singleton at the moment of the call.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.LiveData;

import com.cynolio.service.model.ExpiringToken;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;

/**
 * 交易请求签名用的当前会话：登录用户的 uid，以及 /auth/sessionKey 取得的签名 key
 */
final class UserSession {

    private final AuthRepo authRepo;

    private UserSession(AuthRepo authRepo) {
        this.authRepo = authRepo;
    }

    static long getUid() {
        return ServiceManager.getInstance().getCurrentUserId();
    }

    /**
     * Each call returns a new wrapper bound to whichever AuthRepo is current at that moment.
     */
    static UserSession current() {
        return new UserSession(ServiceManager.getInstance().getAuthRepo());
    }

    /**
     * 缓存中有效的签名 key，没有时为空串
     */
    String getSignKey() {
        return authRepo.getToken();
    }

    /**
     * 签名 key 的状态，过期时重新获取
     */
    LiveData<Result<ExpiringToken>> getAuthState() {
        return authRepo.getLoginStateData();
    }
}
