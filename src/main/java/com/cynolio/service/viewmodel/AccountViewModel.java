/*
 * Account screens get login, registration, SMS code and verification calls here, each passed
 * straight to AuthRepo, and the repo's LiveData is returned for the caller to observe. The class
 * also holds a login state that screens can share; code here only ever sets it to STATUS_IDLE.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.repo.UserRepo;
import com.cynolio.service.response.Result;

public class AccountViewModel extends BaseViewModel {

    public interface LoginStatus {
        int STATUS_IDLE = 0x00;
    }

    private AuthRepo authRepo;

    /**
     * Has no value until resetLoginState is first called.
     */
    private MediatorLiveData<Integer> loginState;

    public AccountViewModel(@NonNull Application application) {
        super(application);

        // The AuthRepo is looked up once and kept, while getUserRepo asks appEnv again on every
        // call.
        authRepo = appEnv.getAuthRepo();
        loginState = new MediatorLiveData<>();
    }

    public AuthRepo getAuthRepo() {
        return authRepo;
    }

    public UserRepo getUserRepo() {
        return appEnv.getUserRepo();
    }

    public MediatorLiveData<Integer> getLoginState() {
        return loginState;
    }

    public void resetLoginState() {
        // setValue must run on the main thread.
        loginState.setValue(LoginStatus.STATUS_IDLE);
    }

    public LiveData<Result<LoginSession>> login(ContactInfo info) {
        return authRepo.loginWithContact(info);
    }

    public LiveData<Result<UserInfo>> register(String account, String password, String inviteCode) {
        // Goes to loginWithCode and passes the invite code through unchanged.
        return authRepo.loginWithCode(account, password, inviteCode);
    }

    public LiveData<Result<Boolean>> sendSmsCode(String account, String cc, String phone, SmsScene scene) {
        return authRepo.sendCode(account, cc, phone, scene);
    }

    public LiveData<Result<LoginSession>> quickLogin(ContactInfo info) {
        // Goes to the repo's bindContact, whereas login goes to loginWithContact.
        return authRepo.bindContact(info);
    }

    public LiveData<Result<Boolean>> verifyCode(String account, String code) {
        return authRepo.verify(account, code);
    }
}
