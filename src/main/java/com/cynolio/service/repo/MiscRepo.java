/*
 * Wraps QR-code, access-code and mini-app lookups as one-shot remote requests. Each method creates
 * an empty MutableLiveData, hands it to the remote layer with the arguments, and returns it at
 * once. The value arrives later, when the remote call fills it, and nothing is cached or stored
 * locally.
 */
package com.cynolio.service.repo;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.model.MiniApp;
import com.cynolio.service.model.QrCodeType;
import com.cynolio.service.model.TeamDetailData;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;

/**
 * 杂项数据服务，包括二维码生成等
 **/
public class MiscRepo extends IRepo {

    public MiscRepo(LifecycleOwner lifecycleOwner, ServiceManager serviceManager) {
        super(lifecycleOwner, serviceManager);
    }

    /**
     * 检查二维码扫码状态
     *
     * @param qrCode 返回的二维码内容
     **/
    public MutableLiveData<Result<Boolean>> checkQrCodeLive(String qrCode) {
        MutableLiveData<Result<Boolean>> mutationLive = new MutableLiveData<>();
        // Goes through the RequestDispatcher; every other method here uses the session manager.
        remoteDataSource.checkState(mutationLive, qrCode);
        return mutationLive;
    }

    /**
     * 获取二维码
     **/
    public MutableLiveData<Result<String>> getQrCodeLive() {
        MutableLiveData<Result<String>> mutationLive = new MutableLiveData<>();
        remoteApi.sendGetToken(mutationLive);
        return mutationLive;
    }

    /**
     * 创建二维码
     *
     * @param type QrCodeType
     * @param data 相关数据
     **/
    public LiveData<Result<String>> createQrCodeLive(QrCodeType type, long data) {
        MutableLiveData<Result<String>> mutationLive = new MutableLiveData<>();
        // The type and the long data are passed through unchanged; how they combine is left to the
        // remote layer.
        remoteApi.sendQrCode(mutationLive, type, data);
        return mutationLive;
    }


    public LiveData<Result<TeamDetailData>> getQrCodeResultLive(String qrCode) {
        MutableLiveData<Result<TeamDetailData>> mutationLive = new MutableLiveData<>();
        remoteApi.sendQueryQrCode(mutationLive, qrCode);
        return mutationLive;
    }


    public LiveData<Result<MiniApp>> getAppSuspensionLive(String appId) {
        MutableLiveData<Result<MiniApp>> mutationLive = new MutableLiveData<>();
        remoteApi.sendGetAppInfo(mutationLive, appId);
        return mutationLive;
    }

    public LiveData<Result<String>> getQrCodeTextLive(String qrCode) {
        MutableLiveData<Result<String>> mutationLive = new MutableLiveData<>();
        remoteApi.sendGetAccessCode(mutationLive, qrCode);
        return mutationLive;
    }

    /**
     * Nothing to free; no state is kept between calls.
     */
    @Override
    public void release() {

    }
}
