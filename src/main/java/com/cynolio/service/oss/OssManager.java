/*
 * Uploads files to an OSS bucket and downloads them to local storage, reporting results through
 * LiveData. Each public entry point first resolves a federation token through
 * ensureFederationToken and stores it in the shared federationToken field, which the credentials
 * provider hands to the client. It then runs the transfer on the caller's executor. Transfers
 * block that executor thread until the SDK task completes, and the callbacks post a URL or local
 * path to the caller's LiveData, or null on failure. A 403 clears the cached token: a first such
 * failure repeats the transfer once with a fresh token, and a second posts null.
 */
package com.cynolio.service.oss;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.BufferPool;
import com.cynolio.base.util.FileNames;
import com.cynolio.base.util.Logger;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.common.storage.StorageUtils;
import com.cynolio.service.config.OssConfig;
import com.cynolio.service.entity.attach.AttachmentContent;
import com.cynolio.service.entity.attach.AudioAttachment;
import com.cynolio.service.entity.attach.VideoMessage;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.util.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Holds one OSS client for the process, plus shared progress streams and maps of in-flight
 * transfers keyed by caller key for uploads and by object key for downloads.
 */
public class OssManager {

    public static OssManager instance;

    public static OssManager getInstance() {
        if (null == instance) {
            instance = new OssManager();
        }

        return instance;
    }

    /**
     * Shared by all uploads; each post carries the caller's key so observers can tell transfers
     * apart. postValue coalesces, so observers may miss intermediate values.
     */
    private MutableLiveData<OssProgress> uploadProgress = new MutableLiveData<>();
    private MutableLiveData<OssProgress> downloadProgress = new MutableLiveData<>();

    /**
     * Returned by the credentials provider built in the constructor; null means
     * ensureFederationToken must fetch a new one. It is written from token observers and from SDK
     * callbacks.
     */
    private OSSFederationToken federationToken;
    private OSS ossClient;

    /**
     * Upload tasks in progress by caller key, so cancelUpload can reach them; entries are dropped
     * on success, on failure, on cancel, or when doUpload's wait ends.
     */
    public Map<String, OSSAsyncTask>    uploadTasks = Collections.synchronizedMap(new HashMap<>());
    /**
     * Download LiveData by object key; while an entry exists, downloadFile returns it instead of
     * starting a second transfer, and startDownload returns without doing anything.
     */
    public Map<String, LiveData<String>>  downloadLiveData = Collections.synchronizedMap(new HashMap<>());

    private OssManager() {
        // The provider fetches nothing itself: it returns whatever federationToken holds at that
        // moment, so each entry point sets the field in its token observer before the transfer
        // starts.
        OSSAuthCredentialsProvider    credentialsProvider = new OSSAuthCredentialsProvider("http://****/sts/getsts") {
            @Override
            public OSSFederationToken getFederationToken() {
                return federationToken;
            }
        };

        ossClient = new OSSClient(AppContextHolder.getAppContext(), OssConfig.getEndpoint("http://oss-cn-hangzhou.aliyuncs.com"), credentialsProvider);
    }

    public MutableLiveData<OssProgress> getUploadProgress() {
        return uploadProgress;
    }

    public MutableLiveData<OssProgress> getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Returns a LiveData that receives the public URL of the uploaded object, or null if the
     * upload fails. The token is resolved first; once it arrives, the upload runs on executor with
     * one retry allowed on 403.
     */
    public LiveData<String>  uploadFile(Executor executor, String key, String objectKey, String filePath) {
        final MutableLiveData<String>  croppedFilePath = new MutableLiveData<>();
        LiveData<OSSFederationToken> tokenLiveData = ensureFederationToken();
        // observeForeverOnce delivers the token once; the upload is handed to executor because
        // doUpload blocks its thread.
        LiveDataHelper.observeForeverOnce(tokenLiveData, token -> {
            this.federationToken = token;
            executor.execute(() -> uploadWithRetry(executor, key, objectKey, filePath, croppedFilePath));
        });
        return croppedFilePath;
    }

    /**
     * Passing true lets a 403 trigger exactly one more attempt through uploadFileOnce.
     */
    private void uploadWithRetry(Executor executor, String key, String objectKey, String filePath, MutableLiveData<String>   result) {
        doUpload(executor, key, objectKey, filePath, result, true);
    }

    /**
     * Same as uploadFile but posts into the caller's result and never retries; the 403 path uses
     * it so a retry happens at most once.
     */
    public void uploadFileOnce(Executor executor, String key, String objectKey, String filePath, MutableLiveData<String>   result) {
        LiveData<OSSFederationToken> tokenLiveData = ensureFederationToken();
        LiveDataHelper.observeForeverOnce(tokenLiveData, token -> {
            this.federationToken = token;
            executor.execute(() -> uploadOnce(executor, key, objectKey, filePath, result));
        });
    }

    private void uploadOnce(Executor executor, String key, String objectKey, String filePath, MutableLiveData<String>   result) {
        doUpload(executor, key, objectKey, filePath, result, false);
    }

    /**
     * Starts an asynchronous put, registers the task under key, then blocks the current thread
     * until the SDK reports completion. With needAuthorize true, a 403 may start one more attempt.
     */
    private void doUpload(Executor executor, String key, String objectKey, String filePath, MutableLiveData<String>   result, boolean needAuthorize) {
        PutObjectRequest putObjectRequest = new PutObjectRequest(OssConfig.getBucketName(), objectKey, filePath);
        putObjectRequest.setProgressCallback((request, currentSize, totalSize) -> {
            onUploadProgress(key, request, currentSize, totalSize);

        });
        OSSAsyncTask task = ossClient.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult putObjectResult) {
                onUploadSuccess(request, putObjectResult);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                onUploadFailure(request, clientExcepion, serviceException);
            }

            public void onUploadSuccess(PutObjectRequest request, PutObjectResult putObjectResult) {
                uploadTasks.remove(key);

                // Builds the public, unsigned URL for the object in the configured bucket; this is
                // the value callers receive.
                String  fileUrl = ossClient.presignPublicObjectURL(OssConfig.getBucketName(), request.getObjectKey());
                result.postValue(fileUrl);
            }

            public void onUploadFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // request表示OSS请求，clientExcepion表示客户端异常，serviceException表示服务异常
                Logger.error("OSS", "fail code=" + (serviceException != null ? serviceException.getErrorCode() : null));
                uploadTasks.remove(key);
                // 403: the token expired, retry once with a fresh token
                if (serviceException != null && 403 == serviceException.getStatusCode()) {
                    // Clearing the token makes the next ensureFederationToken fetch a new one
                    // instead of reusing the rejected one.
                    federationToken = null;
                    if (needAuthorize) {
                        // The key was removed above first, so the retry can register its own task
                        // under the same key.
                        uploadFileOnce(executor, key, objectKey, filePath, result);
                    } else {
                        result.postValue(null);
                        // Even after the final failure, a fresh token is fetched and cached, so
                        // the next transfer can start with it.
                        LiveDataHelper.observeForeverOnce(ensureFederationToken(), token -> updateToken(token));
                    }
                } else {
                    result.postValue(null);
                }

            }

            private void updateToken(OSSFederationToken token) {
                federationToken = token;
            }
        });
        uploadTasks.put(key, task);
        // Blocks until the task ends, so each upload occupies one executor thread for its whole
        // duration.
        task.waitUntilFinished();
        // Removes the entry only if it still holds this task; by then a 403 retry may have stored
        // a different task under the same key, and that task must stay reachable by cancelUpload.
        synchronized (uploadTasks) {
            if (uploadTasks.get(key) == task) {
                uploadTasks.remove(key);
            }
        }
    }

    /**
     * Example: a 10,000-byte file reported at 4,096 bytes posts OssProgress(key, 4096, 10000).
     */
    private void onUploadProgress(String key, PutObjectRequest request, long currentSize, long totalSize) {
        uploadProgress.postValue(new OssProgress(key, currentSize, totalSize));
    }

    /**
     * Cancels the task stored under key, if there is one, and drops the entry; an unknown key does
     * nothing.
     */
    public void cancelUpload(String key) {
        OSSAsyncTask    task = uploadTasks.get(key);
        if (null != task) {
            task.cancel();
        }
        uploadTasks.remove(key);
    }

    /**
     * Returns a LiveData that receives the local file path, or null. An attachment without a
     * remote path gets null at once, and a transfer already in flight for objectKey is shared
     * rather than repeated. The map entry is stored before the token arrives, so a second call
     * made meanwhile still finds it.
     */
    public LiveData<String> downloadFile(Executor executor, String objectKey, AttachmentContent content) {
        if (TextUtils.isEmpty(content.getRemotePath())) {
            return LiveDataHelper.postedValue(null);
        } else {
            LiveData<String>    liveData = downloadLiveData.get(objectKey);
            if (null != liveData) {
                return liveData;
            }
            LiveData<OSSFederationToken> tokenLiveData = ensureFederationToken();
            final MutableLiveData<String>  postLiveData = new MutableLiveData<>();

            downloadLiveData.put(objectKey, postLiveData);
            LiveDataHelper.observeForeverOnce(tokenLiveData, token -> {
                this.federationToken = token;
                executor.execute(() -> downloadWithRetry(executor, objectKey, content, postLiveData));
            });
            return postLiveData;
        }
    }

    private void downloadWithRetry(Executor executor, String objectKey, AttachmentContent messageContent, MutableLiveData<String> result) {
        // Passing true allows one retry on 403 through startDownload.
        doDownload(executor, objectKey, messageContent, result, true);
    }


    /**
     * Like downloadFile, but posts into the caller's result, and refreshToken true allows one 403
     * retry. If objectKey is already downloading, it returns without posting anything to result.
     */
    public void startDownload(Executor executor, String objectKey, AttachmentContent content, MutableLiveData<String> result, boolean refreshToken) {
        if (TextUtils.isEmpty(content.getRemotePath())) {
            result.postValue(null);
            return;
        }
        LiveData<String>    liveData = downloadLiveData.get(objectKey);
        if (null != liveData) {
            return;
        }
        downloadLiveData.put(objectKey, result);

        LiveData<OSSFederationToken> tokenLiveData = ensureFederationToken();
        LiveDataHelper.observeForeverOnce(tokenLiveData, token -> {
            federationToken = token;
            executor.execute(() -> downloadInternal(executor, objectKey, content, result, refreshToken));
        });
    }

    private void downloadInternal(Executor executor, String objectKey, AttachmentContent messageContent, MutableLiveData<String> result, boolean refreshToken) {
        doDownload(executor, objectKey, messageContent, result, refreshToken);
    }

    /**
     * Requests the object asynchronously and blocks the executor thread until it finishes; the
     * callback writes the body to a new local file.
     */
    private void doDownload(Executor executor, String objectKey, AttachmentContent messageContent, MutableLiveData<String> result, boolean refreshToken) {
        GetObjectRequest    request = new GetObjectRequest(OssConfig.getBucketName(), objectKey);

        OSSCompletedCallback    callback = new OSSCompletedCallback <GetObjectRequest, GetObjectResult>(){
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult getObjectResult) {
                onDownloadSuccess(request, getObjectResult);
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                onDownloadFailure(request, clientExcepion, serviceException);
            }

            public void onDownloadSuccess(GetObjectRequest request, GetObjectResult getObjectResult) {
                // Removing the in-flight entry first means later calls start a fresh transfer
                // rather than receiving this finished LiveData.
                downloadLiveData.remove(objectKey);

                InputStream inputStream = null;
                FileOutputStream    fos = null;
                try {
                    inputStream = getObjectResult.getObjectContent();
                    File    file;
                    String  parentDir = null;
                    // Only audio and video attachments have a target directory; any other content
                    // type posts null and writes nothing.
                    if (messageContent instanceof AudioAttachment) {
                        parentDir = StorageUtils.AudioDir.getDir();
                    } else if (messageContent instanceof VideoMessage) {
                        parentDir = StorageUtils.VideoDir.getDir();
                    }
                    if (!TextUtils.isEmpty(parentDir)) {
                        // The file name comes from FileNames.generate() plus the attachment's
                        // suffix, not from objectKey.
                        file = new File(parentDir, FileNames.generate() + messageContent.getSuffix());
                        fos = new FileOutputStream(file);

                        long fileSize = 0;
                        long totalSize = getObjectResult.getContentLength();
                        byte[] buf = BufferPool.obtain(2048);
                        int ch = -1;
                        // Example: with full 2,048-byte reads, a 5,000-byte object posts
                        // 2048/5000, 4096/5000, then 5000/5000, followed by one more 5000/5000
                        // after the loop.
                        while ((ch = inputStream.read(buf)) != -1) {
                            fileSize += ch;
                            fos.write(buf, 0, ch);
                            downloadProgress.postValue(new OssProgress(objectKey, fileSize, totalSize));
                        }
                        fos.flush();
                        // This final total/total post happens even when the loop reads nothing.
                        downloadProgress.postValue(new OssProgress(objectKey, totalSize, totalSize));
                        BufferPool.recycle(buf);
                        result.postValue(file.getAbsolutePath());
                    } else {
                        result.postValue(null);
                    }

                } catch (Exception e) {
                    // Any error while opening, reading or writing posts null to the caller.
                    result.postValue(null);
                } finally {
                    // Both streams are closed whatever happened, and errors from close are
                    // ignored.
                    if (null != inputStream) {
                        try {inputStream.close();} catch (Exception e) {};
                    }
                    if (null != fos) {
                        try {fos.close();} catch (Exception e) {};
                    }
                }
            }

            // Follows the upload failure path: a 403 with refreshToken true restarts through
            // startDownload with refreshToken false, so at most one retry happens; any other
            // failure posts null.
            public void onDownloadFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                Logger.error("OSS", "fail code=" + (serviceException != null ? serviceException.getStatusCode() : null));
                // This must come before startDownload, which would otherwise find the entry and
                // return without doing anything.
                downloadLiveData.remove(objectKey);
                if (serviceException != null && 403 == serviceException.getStatusCode()) {
                    federationToken = null;
                    if (refreshToken) {
                        startDownload(executor, objectKey, messageContent, result, false);
                    } else {
                        result.postValue(null);
                        LiveDataHelper.observeForeverOnce(ensureFederationToken(), token -> updateToken(token));
                    }
                } else {
                    result.postValue(null);
                }
            }

            private void updateToken(OSSFederationToken token) {
                federationToken = token;
            }
        };

        OSSAsyncTask    task = ossClient.asyncGetObject(request, callback);
        task.waitUntilFinished();
    }


    /**
     * Returns a LiveData that yields a token: either the cached one, posted to a new LiveData, or
     * one fetched through the misc repository's getQrCodeLive and converted by
     * parseFederationToken. A failed fetch maps to null.
     */
    public LiveData<OSSFederationToken> ensureFederationToken() {
        if (null != federationToken) {
            MutableLiveData<OSSFederationToken> liveData = new MutableLiveData<>();
            // postValue delivers on the main thread later, so callers receive even a cached token
            // asynchronously.
            liveData.postValue(federationToken);

            return liveData;
        }
        LiveData<Result<String>> ossToken = ServiceManager.getInstance().getMiscRepo().getQrCodeLive();
        return Transformations.map(ossToken, result -> parseFederationToken(result));
    }

    /**
     * Reads the four credential fields from the response's JSON data. A missing field becomes
     * null, except expiration, which becomes an empty string. Example: a body without
     * securityToken yields a token whose security token is null.
     */
    private static OSSFederationToken parseFederationToken(Result<String> result) {

        if (result.isSuccess() && !TextUtils.isEmpty(result.getData())) {
            JsonObject data = JsonUtils.parseObject(result.getData());
            JsonElement node = data.get("accessKeyId");
            String id = node != null ? node.getAsString() : null;
            node = data.get("accessKeySecret");
            String secret = node != null ? node.getAsString() : null;
            node = data.get("securityToken");
            String token = node != null ? node.getAsString() : null;
            node = data.get("expiration");
            String expire = node != null ? node.getAsString() : "";

            return new OSSFederationToken(id, secret, token, expire);
        } else {
            return null;
        }
    }

}
