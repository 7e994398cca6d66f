/*
 * Gives the UI named LiveData channels and QR-code calls to the repository. A map keyed by request
 * name creates one MutableLiveData per name the first time it is asked for. Because of that,
 * observeData, getMutableData, postData and setData called with the same name all act on the same
 * holder. The other methods pass their arguments straight to the MiscRepo fetched from appEnv in
 * the constructor and return its LiveData unchanged.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.model.MiniApp;
import com.cynolio.service.model.QrCodeType;
import com.cynolio.service.model.TeamDetailData;
import com.cynolio.service.repo.MiscRepo;
import com.cynolio.service.response.Result;

import java.util.HashMap;
import java.util.Map;

public class MiscViewModel extends BaseViewModel {
    private MiscRepo miscRepo;
    /**
     * Raw-typed registry of channels: one holder per request name, kept for the life of this
     * ViewModel and never removed. The element type is not checked, so callers must agree on T for
     * each name.
     */
    private final Map<String, MutableLiveData> liveDataMap = new HashMap<>();

    public MiscViewModel(@NonNull Application application) {
        super(application);
        miscRepo = appEnv.getMiscRepo();
    }

    <T> MutableLiveData<T> liveDataFor(String requestName) {
        // Looks up the holder for the name and creates and stores an empty one if none exists. A
        // name that was never posted to still returns a usable holder with no value yet.
        MutableLiveData<T> liveData = liveDataMap.get(requestName);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            liveDataMap.put(requestName, liveData);
        }
        return LiveDataHelper.asMutableLiveData(liveData);
    }

    public final <T> LiveData<T> observeData(String requestName) {
        return liveDataFor(requestName);
    }

    public final <T> MutableLiveData<T> getMutableData(String requestName) {
        return liveDataFor(requestName);
    }

    public final <T> void postData(String requestName, T data) {
        // postValue may be called from a background thread. If several values are posted before
        // the main thread runs, observers receive only the latest one.
        liveDataFor(requestName).postValue(data);
    }

    public final <T> void setData(String requestName, T data) {
        // setValue must run on the main thread and notifies active observers at once.
        liveDataFor(requestName).setValue(data);
    }

    public MiscRepo getMiscRepo() {
        return miscRepo;
    }

    public LiveData<Result<Boolean>> checkFlag(String request) {
        return miscRepo.checkQrCodeLive(request);
    }

    public LiveData<Result<TeamDetailData>> getUserProfile(String request) {
        return miscRepo.getQrCodeResultLive(request);
    }

    public LiveData<Result<String>> getUserQrCode() {
        // User codes carry no target id, so 0L is passed where getTeamQrCode passes the team id.
        return miscRepo.createQrCodeLive(QrCodeType.USER, 0L);
    }

    public LiveData<Result<String>> getTeamQrCode(long teamId) {
        return miscRepo.createQrCodeLive(QrCodeType.TEAM, teamId);
    }

    public LiveData<Result<MiniApp>> getQrCodeInfo(String request) {
        return miscRepo.getAppSuspensionLive(request);
    }

    public LiveData<Result<String>> getQrCodeImage(String request) {
        return miscRepo.getQrCodeTextLive(request);
    }
}
