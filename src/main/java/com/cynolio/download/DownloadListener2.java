/*
 * Defines the callbacks for a download's start, progress, finish and failure, plus the message
 * codes FileDownloader uses to route them.
 */
package com.cynolio.download;

/**
 * Download progress/status callback.
 */
public interface DownloadListener2 {

    int MSG_START = 16;
    int MSG_PROGRESS = 17;
    int MSG_FINISH = 18;
    int MSG_FAILURE = 19;

    void onStart();

    void onProgress(long bytesRead, long contentLength);

    void onFinish();

    void onFailure2();
}
