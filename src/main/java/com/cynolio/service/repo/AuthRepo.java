/*
 * Wraps the authentication and profile calls of remoteApi as LiveData. Most methods create a
 * result holder, hand it to remoteApi and return it. The phone and profile updates instead return
 * a mapped LiveData that, on success, also writes to the database and the saved LoginSession. The
 * constructor observes the login session state on its own lifecycle, and a status of 3 or 4 drops
 * the cached token holder, which getLoginStateData and getToken share to reuse a token while it is
 * valid.
 */
package com.cynolio.service.repo;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.cynolio.base.AppContextHolder;
import com.cynolio.base.livedata.LifecycleOwnerBase;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.model.ExpiringToken;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.response.StatusInfo;
import com.cynolio.service.session.ServiceManager;

import java.util.UUID;

public class AuthRepo extends IRepo {
    /**
     * Not final, because onLoginStatusChanged swaps in a new holder; callbacks read the field when
     * they run, so a fetch that finishes after the swap posts into the new holder.
     */
    private MutableLiveData<Result<ExpiringToken>> loginState = new MutableLiveData<>();

    public AuthRepo(ServiceManager serviceContainer) {
        this(new LifecycleOwnerBase(), serviceContainer);
    }

    private AuthRepo(LifecycleOwnerBase lifecycle, ServiceManager serviceContainer) {
        super(lifecycle, serviceContainer);

        // The observer is registered before the state is set to STARTED; LiveData delivers to an
        // observer only while its owner is at least STARTED, so that later line is what makes
        // status changes arrive.
        getLoginStatus().observe(lifecycle, status -> {
            onLoginStatusChanged(status);
        });

        lifecycle.setCurrentState(Lifecycle.State.STARTED);
    }

    private void onLoginStatusChanged(LoginSession status) {
        //状态为3或4时清空token
        if (status.status == 3 || status.status==4) {
            // a fresh holder with no value, so the next getLoginStateData waits for the next fetch
            // instead of relaying a cleared null
            loginState = new MutableLiveData<>();
        }
    }


    /**
     * 仅用于监听登录状态的变化
     */
    public LiveData<LoginSession> getLoginStatus() {
        return remoteApi.getSessionState();
    }

    /*
     * [登录]使用联系方式
     */
    public LiveData<Result<LoginSession>> loginWithContact(ContactInfo contact) {
        // The holder comes from remoteApi.newLoginResult rather than a plain MediatorLiveData, and
        // sendLogin fills it.
        MediatorLiveData<Result<LoginSession>> loginData = remoteApi.newLoginResult();
        remoteApi.sendLogin(loginData, contact, true);
        return loginData;
    }

    /**
     * [绑定]使用联系方式
     */
    public LiveData<Result<LoginSession>> bindContact(ContactInfo contact) {
        MediatorLiveData<Result<LoginSession>> loginData = remoteApi.newLoginResult();
        remoteApi.sendRegister(loginData, contact);
        return loginData;
    }

    /**
     * 验证码登录，返回UserInfo
     */
    public LiveData<Result<UserInfo>> loginWithCode(String mobile, String nick, String deviceToken) {
        MediatorLiveData<Result<UserInfo>> result = new MediatorLiveData<>();
        remoteApi.sendChangeMobile(result, mobile, nick, deviceToken);
        // Transformations.map runs updateUserInfo only while the returned LiveData has an active
        // observer, once per result, so the database and session are updated only if a caller
        // observes.
        return Transformations.map(result, this::updateUserInfo);
    }

    private Result updateUserInfo(Result<UserInfo> result) {
        UserInfo userInfo = result.getData();
        // The result is returned unchanged; a failure or a missing user skips every write.
        if (result.isSuccess() && userInfo != null) {
            //设置当前用户的信息(手机号)
            getDatabase().getUserDao().updateMobile(userInfo.getUid(), userInfo.getMobile(), userInfo.utime);
            serviceContainer.getUserRepo().postUserId(userInfo.uid);

            //更新本地登录缓存
            LoginSession authInfo = serviceContainer.getAuthInfo();
            // The cached session is patched only if it and its user exist; it is then saved and
            // set back on the container.
            if (authInfo != null && authInfo.userInfo != null) {
                authInfo.userInfo.mobile = userInfo.getMobile();
                LoginSession.save(authInfo);
                serviceContainer.setAuthInfo(authInfo);
            }
        }
        return result;
    }

    /**
     * 退出登录
     */
    public void logout() {
        remoteApi.logout();
    }



    /**
     * 发送验证码
     */
    public LiveData<Result<Pair<String, Boolean>>> sendSmsCode(String mobile, SmsScene scene) {
        MediatorLiveData<Result<Pair<String, Boolean>>> result = new MediatorLiveData<>();
        remoteApi.sendVerifyCode(result, mobile, scene);
        return result;
    }

    /**
     * 校验验证码
     */
    public LiveData<Result<Boolean>> sendCode(String mobile, String code, String didStr, SmsScene scene) {
        MediatorLiveData<Result<Boolean>> result = new MediatorLiveData<>();
        remoteApi.sendCheckVerifyCode(result, mobile, code, didStr, scene);
        return result;
    }

    /**
     * 校验验证码
     */
    public LiveData<Result<Boolean>> verify(String mobile, String code) {
        MediatorLiveData<Result<Boolean>> result = new MediatorLiveData<>();
        remoteDataSource.login(result, mobile, code);
        return result;
    }

    public LiveData<Result<String>> requestToken(String mobile) {
        MediatorLiveData<Result<String>> result = new MediatorLiveData<>();

        // The same random string is passed as the first two arguments of uploadFileAsync.
        final String rnds = UUID.randomUUID().toString();
        LiveData<String> tokenLiveData = uploadFileAsync(rnds, rnds, mobile);
        // A non-empty value from uploadFileAsync is passed on as the icon argument of updateUser.
        // The final result carries that value together with the lookup status.
        LiveDataHelper.observeForeverOnce(tokenLiveData, data -> postResult(result, data));

        return result;
    }

    private void postResult(MediatorLiveData<Result<String>> result, String mobile) {
        // Here the parameter named mobile holds the value emitted by uploadFileAsync; an empty
        // value posts a NET_UNAVAILABLE status without calling updateUser.
        if (TextUtils.isEmpty(mobile)) {
            result.postValue(new Result<>(new StatusInfo(ErrorCode.NET_UNAVAILABLE.getCode())));
        } else {
            // Observing the mapped LiveData once is what runs onUserUpdated, which takes the
            // icon-only branch because nick is null.
            LiveDataHelper.observeForeverOnce(updateUser(null, mobile), data -> postFinalResult(result, mobile, data));
        }
    }

    private static void postFinalResult(MediatorLiveData<Result<String>> result, String mobile, Result<Long> data) {
        // The update's status is passed through whether or not it succeeded, paired with the
        // uploaded value.
        result.postValue(new Result<>(data.getStatus(), mobile));
    }

    /**
     * @param nick 昵称
     */
    public LiveData<Result<Long>> updateUser(String nick) {
        // The single argument is passed as nick, with a null icon.
        return updateUser(nick, null);
    }

    public LiveData<Result<Long>> updateUser(String nick, String icon) {
        MediatorLiveData<Result<Long>> result = new MediatorLiveData<>();
        remoteApi.sendUpdateUser(result, nick, icon);
        return Transformations.map(result, timeResult -> onUserUpdated(nick, icon, timeResult));
    }

    private Result onUserUpdated(String nick, String icon, Result<Long> timeResult) {
        // Only a success with a non-zero time changes anything.
        if (timeResult.isSuccess() && timeResult.getData() != 0) {
            //[1]更新数据库中的用户信息
            if (!TextUtils.isEmpty(nick) && !TextUtils.isEmpty(icon)) {
                // With both values set, nick and icon are written; with one set, just that one is
                // written; with both empty, nothing is written to the database, though steps 2 and
                // 3 still run.
                getDatabase().getUserDao().updateNickAndIcon(getCurrentUserId(), nick, icon, timeResult.getData());
            } else if (!TextUtils.isEmpty(nick)) {
                getDatabase().getUserDao().updateNickAndTime(getCurrentUserId(), nick, timeResult.getData());
            } else if (!TextUtils.isEmpty(icon)) {
                getDatabase().getUserDao().updateIcon(getCurrentUserId(), icon, timeResult.getData());
            }

            //[2]更新当前用户
            serviceContainer.getUserRepo().postUserId(AppContextHolder.getSessionId());

            //[3]保存当前登录状态信息
            LoginSession authInfo = serviceContainer.getAuthInfo();
            // Nick and icon are copied into the cached user only when non-empty, so a blank value
            // never clears a stored one.
            UserInfo userInfo = authInfo != null ? authInfo.userInfo : null;
            if (userInfo != null) {
                if (!TextUtils.isEmpty(nick)) {
                    userInfo.nick = nick;
                }
                if (!TextUtils.isEmpty(icon)) {
                    userInfo.icon = icon;
                }
            }
            LoginSession.save(authInfo);
        }
        return timeResult;
    }

    /**
     * token有效时直接返回缓存
     */
    public LiveData<Result<ExpiringToken>> getLoginStateData() {
        final Result<ExpiringToken> last = loginState.getValue();
        // A cached successful token is reused only while isValid holds; otherwise each call starts
        // a new fetch.
        if (last != null && last.isSuccess() && last.getData() != null && last.getData().isValid()) {
            return LiveDataHelper.postedValue(last);
        }

        // The caller gets refresher, not result; result is observed forever once, so the fetch is
        // consumed and its value stored without the caller observing it.
        MediatorLiveData<Result<ExpiringToken>> refresher = new MediatorLiveData<>();

        // A fetch is started, and its result is stored in loginState and relayed by the refresher.
        MediatorLiveData<Result<ExpiringToken>> result = new MediatorLiveData<>();
        remoteApi.sendGetSessionKey(result);
        LiveDataHelper.observeForeverOnce(result, tokenResult -> {
            postLoginState(tokenResult);
            refresher.postValue(tokenResult);
        });

        return refresher;
    }

    private void postLoginState(Result<ExpiringToken> tokenResult) {
        // postValue applies the value later on the main thread, so a getLoginStateData or getToken
        // call made right after a fetch may still see the old value and fetch again.
        loginState.postValue(tokenResult);
    }

    public final String getToken() {
        final Result<ExpiringToken> value = loginState.getValue();
        if (value != null && value.isSuccess()
                && value.getData() != null && value.getData().isValid()) {
            return value.getData().getToken();
        }
        // An empty string means there is no valid token, whether none was fetched, the fetch
        // failed or the token expired.
        return "";
    }

    @Override
    protected void release() {
    }
}
