/*
 * Base for the repositories. It takes the executor, request dispatcher, session manager and
 * database from the ServiceManager and ties the repository to a LifecycleOwner. The constructor
 * watches the database open state for that owner and registers the repository as a lifecycle
 * observer. As a result, a subclass gets onSyncDone when the state reaches 2 and release when the
 * owner is destroyed. It also offers a file upload that runs on the executor and reports the
 * resulting string through LiveData.
 */
package com.cynolio.service.repo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.db.UserDatabase;
import com.cynolio.service.oss.OssManager;
import com.cynolio.service.session.RequestDispatcher;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.session.SessionManager;

import java.util.concurrent.Executor;

public abstract class IRepo implements LifecycleObserver {
    private final LifecycleOwner lifecycleOwner;
    protected ServiceManager serviceContainer;
    private Executor executor;
    protected RequestDispatcher remoteDataSource;
    protected SessionManager remoteApi;
    private UserDatabase database;

    public IRepo(LifecycleOwner lifecycleOwner, ServiceManager serviceManager) {
        this.lifecycleOwner = lifecycleOwner;
        this.serviceContainer = serviceManager;
        executor = serviceManager.getExecutor();
        remoteDataSource = serviceManager.getRequests();
        remoteApi = serviceManager.getAuthManager();
        database = serviceManager.getDatabase();

        // LiveData.observe must be called on the main thread, so each repository has to be
        // constructed there; the observation ends with the owner.
        getDatabase().getOpenState().observe(lifecycleOwner, this::onOpenStateChanged);

        lifecycleOwner.getLifecycle().addObserver(this);
    }

    protected void onSyncDone() {
    }

    private void onOpenStateChanged(Integer state) {
        // Only the value 2 triggers onSyncDone; other states are ignored.
        if (state.intValue() == 2) {
            onSyncDone();
        }
    }

    public UserDatabase getDatabase() {
        return database;
    }

    public Executor getExecutor() {
        return executor;
    }

    public String getLoginToken() {
        return serviceContainer.getCurrentLoginToken();
    }

    public String getCurrentAvatar() {
        return serviceContainer.getCurrentAvatar();
    }

    public String getCurrentNick() {
        return serviceContainer.getCurrentNick();
    }

    public long getCurrentUserId() {
        return serviceContainer.getCurrentUserId();
    }


    public LiveData<String> uploadFileAsync(String bucket, String filePath, String localPath) {
        MutableLiveData<String> liveData = new MutableLiveData<>();
        // The upload starts on the executor, off the calling thread; the returned LiveData later
        // receives the string delivered by OssManager.
        getExecutor().execute(() -> uploadFileInternal(bucket, filePath, localPath, liveData));
        return liveData;
    }

    private void uploadFileInternal(String bucket, String appSecret, String appChannel, MutableLiveData<String> liveData) {
        OssManager client = OssManager.getInstance();
        // Arguments are forwarded in order: filePath arrives as appSecret and localPath as
        // appChannel.
        LiveData<String> urlSource = client.uploadFile(getExecutor(), bucket, appSecret, appChannel);
        // Relays the delivered value with postValue, which is allowed from any thread.
        LiveDataHelper.observeOnce(lifecycleOwner, urlSource, (string) -> postStringValue(liveData, string));
    }

    private static void postStringValue(MutableLiveData<String> liveData, String string) {
        liveData.postValue(string);
    }

    protected abstract void release();

    protected LifecycleOwner getLifecycle() {
        return lifecycleOwner;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected final void onDestroy() {
        release();
    }
}
