/*
 * Records microphone audio with MediaRecorder, writing each recording to a new file. isRecording
 * is true exactly while a MediaRecorder is held. A recording ends through completeRecord (finish,
 * cancel or error), through release (silent, file deleted), or by reaching maxSeconds. At the
 * limit, onTimeLimit stops the recorder, parks the file in limitFile and asks the listener, which
 * answers through handleEndRecord. A parked file that is still unanswered is deleted by the next
 * startRecord or by release.
 */
package com.cynolio.media.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.util.UUID;

/**
 * 用 MediaRecorder 录一段语音到应用缓存目录的 audio 文件夹。
 * 一个实例可以反复录音；每次录音写一个新文件。
 */
public class AudioRecorder {

    private final Context context;
    private final AudioFormat format;
    private final int maxSeconds;
    private final AudioRecordListener listener;

    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;
    /**
     * 达到时长上限后停下、等待 handleEndRecord 的文件。
     */
    private File limitFile;

    public AudioRecorder(Context context, AudioFormat format, int maxSeconds, AudioRecordListener listener) {
        // The application context is stored, so the recorder keeps no reference to the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.format = format;
        this.maxSeconds = maxSeconds;
        this.listener = listener;
    }

    public void startRecord() {
        // A second start while recording is ignored and the current file keeps being written.
        if (isRecording()) {
            return;
        }
        discardLimitFile();
        File dir = new File(context.getCacheDir(), "audio");
        dir.mkdirs();
        // A random UUID name per recording means repeated recordings never overwrite each other;
        // the suffix comes from the format.
        audioFile = new File(dir, UUID.randomUUID().toString() + format.suffix);
        listener.onRecordReady();
        recorder = new MediaRecorder();
        try {
            // The setters run in the order MediaRecorder requires: source, output format, encoder,
            // file, then prepare and start. Any failure in these steps lands in the catch below.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(format.outputFormat);
            recorder.setAudioEncoder(format.encoder);
            recorder.setOutputFile(audioFile.getPath());
            // Seconds become milliseconds, so 60 gives 60000. Reaching the limit fires the info
            // listener below.
            recorder.setMaxDuration(maxSeconds * 1000);
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    onTimeLimit();
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Releasing the recorder sets it to null, so isRecording is false again. The partly
            // written file is deleted before reporting the error.
            releaseRecorder();
            audioFile.delete();
            listener.onRecordError();
            return;
        }
        // Taken only after start succeeds, so the measured length leaves out setup time.
        startTime = SystemClock.elapsedRealtime();
        listener.onRecordPrepared(audioFile, format);
    }

    /**
     * 结束录音。cancel 为 true 时删除文件并回调 onRecordCancel，否则回调 onRecordFinished。
     */
    public void completeRecord(boolean cancel) {
        if (!isRecording()) {
            return;
        }
        // Measured before stopping. For example, startTime 10000 and now 13500 give 3500 ms.
        long length = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = stopRecorder();
        File file = audioFile;
        // Cancel takes precedence even if stop failed. Without cancel, a failed stop deletes the
        // file and reports an error instead of a finished recording.
        if (cancel) {
            file.delete();
            listener.onRecordCancel();
        } else if (!stopped) {
            file.delete();
            listener.onRecordError();
        } else {
            listener.onRecordFinished(file, length, format);
        }
    }

    /**
     * 时长上限之后的收尾：success 为 true 时以 seconds 秒发送已录的文件，否则丢弃。
     */
    public void handleEndRecord(boolean success, int seconds) {
        File file = limitFile;
        // Cleared before use, so a second call, or a call with no parked file, does nothing.
        limitFile = null;
        if (file == null) {
            return;
        }
        if (success) {
            // The 1000L literal makes seconds * 1000 a long multiplication.
            listener.onRecordFinished(file, seconds * 1000L, format);
        } else {
            file.delete();
            listener.onRecordCancel();
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * 当前音量（自上次调用以来的最大振幅），未录音时为 0。
     */
    public int getAmplitude() {
        return recorder != null ? recorder.getMaxAmplitude() : 0;
    }

    /**
     * 停止并释放录音器，不回调；未完成的文件删除。
     */
    public void release() {
        if (isRecording()) {
            stopRecorder();
            audioFile.delete();
        }
        discardLimitFile();
    }

    private void onTimeLimit() {
        // Ignores a limit notice that arrives after the recording has already ended.
        if (!isRecording()) {
            return;
        }
        // MediaRecorder 到上限时自行停下，stop 可能因此抛出；已写的文件仍然有效
        stopRecorder();
        // limitFile now owns the file until handleEndRecord, startRecord or release disposes of
        // it.
        limitFile = audioFile;
        listener.onRecordTimeLimit(maxSeconds);
    }

    private boolean stopRecorder() {
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop 在没有录到数据时抛出
            stopped = false;
        }
        // Released even when stop threw, so recorder is always null afterwards.
        releaseRecorder();
        return stopped;
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
    }

    private void discardLimitFile() {
        if (limitFile != null) {
            limitFile.delete();
            limitFile = null;
        }
    }
}
