/*
 * Downloads one URL into a file through an OkHttp GET from HttpHelper, and relays start, progress,
 * finish and failure to a listener on the thread whose Looper this Handler was built on. The
 * network callback never calls the listener directly. It calls this class's own DownloadListener2
 * methods, which wrap each event in a Message sent to this Handler, and handleMessage then calls
 * the real listener. A static flag lets only one download run at a time across all instances. A
 * cancelled flag, checked both while reading and in handleMessage, stops both the bytes and the
 * events.
 */
package com.cynolio.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cynolio.base.util.BufferPool;
import com.cynolio.service.http.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * <p>Downloads a file from a server through {@link com.cynolio.service.http.HttpHelper}
 * <p>and reports start, progress, finish and failure through this handler.
 */
public class FileDownloader extends Handler implements DownloadListener2 {

    /**
     * The key of bytesRead , store it in the message data
     */
    public static final String BYTES_READ_KEY = "bytesRead";
    /**
     * The key of contentLength , store it in the message data
     */
    public static final String CONTENT_LENGTH_KEY = "contentLength";
    /**
     * This flag is static, so it is shared by every FileDownloader: start() refuses while any
     * instance is downloading, and notifyFinish, notifyFailure and cancel clear it.
     */
    private static AtomicBoolean downloading = new AtomicBoolean(false);
    private int progressCount = 0;
    /**
     * Progress is sent once the counter reaches 60, that is on the 61st chunk after the last
     * report, and also on any chunk that reaches contentLength.
     */
    private int progressInterval = 60;
    private String url;
    private File file;
    private DownloadListener2 listener;
    /**
     * Volatile because cancel() writes it on the caller's thread while the OkHttp callback thread
     * reads it in the read loop.
     */
    private volatile boolean cancelled;

    /**
     * @param url      url
     * @param file     download to file
     * @param listener file download listener;
     */
    public FileDownloader(String url, File file, DownloadListener2 listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // After cancel, any message that is still dispatched is dropped, so the listener hears
        // nothing more.
        if (cancelled) {
            return;
        }

        switch (msg.what) {

            case MSG_START:
                notifyStart();
                break;
            case MSG_PROGRESS:
                dispatchProgress(msg.getData());
                break;
            case MSG_FINISH:
                notifyFinish();
                break;
            case MSG_FAILURE:
                notifyFailure();
                break;
        }
    }

    /**
     * Reads the progress data from the message and passes it to the listener.
     *
     * @param data data
     */
    private void dispatchProgress(Bundle data) {
        if (listener != null && data != null) {
            long bytesRead = data.getLong(BYTES_READ_KEY);
            long contentLength = data.getLong(CONTENT_LENGTH_KEY);
            listener.onProgress(bytesRead, contentLength);
        }
    }

    private void notifyStart() {
        downloading.set(true);
        if (listener != null) {
            listener.onStart();
        }
    }

    private void notifyFinish() {
        downloading.set(false);
        if (listener != null) {
            listener.onFinish();
        }
    }

    private void notifyFailure() {
        downloading.set(false);
        if (listener != null) {
            listener.onFailure2();
        }
    }

    /**
     * Stops the download: no more bytes are read and the listener hears nothing more.
     */
    public void cancel() {
        cancelled = true;
        downloading.set(false);
        removeCallbacksAndMessages(null);
    }

    /**
     * Download it, unless a download is already running
     */
    public void start() {
        // getAndSet makes the check and the claim one atomic step, so two concurrent start() calls
        // cannot both pass; a cancelled downloader never restarts.
        if (cancelled || downloading.getAndSet(true)) {
            return;
        }
        download();
    }

    /**
     * Starts the download; completion calls onFinish, any error calls onFailure2
     */
    private void download() {
        // MSG_START is queued before the request is issued, so onStart reaches the listener ahead
        // of any progress or result.
        onStart();
        HttpHelper.getInstance().get(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onFailure2();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response arriving after cancel is closed without writing the file or reporting
                // anything.
                if (cancelled) {
                    response.close();
                    return;
                }
                // A status outside 200–299 is reported as failure, and the body is not read.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure2();
                    return;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                byte[] buf = null;
                int len = -1;
                long current = 0;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    buf = BufferPool.acquire(1024 * 2);
                    // OkHttp gives -1 when the length is unknown; then bytesRead >= contentLength
                    // holds for every chunk, and each one is reported.
                    long contentLength = response.body().contentLength();
                    // cancelled is checked before each read, so a cancel stops the download within
                    // one buffer. The loop then falls through to onFinish, whose message
                    // handleMessage drops.
                    while (!cancelled && (len = is.read(buf)) != -1) {
                        current += len;
                        fos.write(buf, 0, len);
                        onProgress(current, contentLength);
                    }
                    fos.flush();
                    onFinish();
                } catch (IOException e) {
                    // Any exception, including one from opening the file, becomes a single failure
                    // message; the bytes already written stay in the file.
                    onFailure2();
                } catch (Exception e) {
                    onFailure2();
                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (Exception e) {
                    }
                    // The pooled buffer is returned after the streams are closed, and it is
                    // returned even when closing throws.
                    if (buf != null) BufferPool.release(buf);

                }
            }
        });
    }

    @Override
    public void onProgress(long bytesRead, long contentLength) {
        boolean notify = false;
        // Example: with contentLength 10000 and full 2048-byte reads, the fifth chunk brings
        // bytesRead to 10240, which is >= 10000, so it is reported at once whatever the counter
        // is.
        if (progressCount >= progressInterval || (bytesRead >= contentLength)) {
            progressCount = 0;
            notify = true;
        }
        progressCount++;
        if (notify) {
            Message msg = createMessage(MSG_PROGRESS);//deliver on this handler's thread
            Bundle data = new Bundle();
            data.putLong(BYTES_READ_KEY, bytesRead);
            data.putLong(CONTENT_LENGTH_KEY, contentLength);
            msg.setData(data);
            // sendMessage moves the report from the network thread to this handler's thread.
            sendMessage(msg);
        }
    }

    @Override
    public void onStart() {
        sendMessage(createMessage(MSG_START));
    }

    @Override
    public void onFinish() {
        sendMessage(createMessage(MSG_FINISH));
    }

    @Override
    public void onFailure2() {
        sendMessage(createMessage(MSG_FAILURE));
    }

    private Message createMessage(int what) {
        // Message.obtain reuses pooled Message objects instead of allocating a new one for each
        // event.
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }
}
