/*
 * Each constant bundles the MediaRecorder output format, the audio encoder and the file suffix
 * that AudioRecorder uses for one recording format.
 */
package com.cynolio.media.audio;

import android.media.MediaRecorder;

/**
 * 录音格式：MediaRecorder 的输出格式、编码和文件后缀。
 */
public enum AudioFormat {
    AAC(MediaRecorder.OutputFormat.AAC_ADTS, MediaRecorder.AudioEncoder.AAC, ".aac");

    /**
     * Package-private: only AudioRecorder in this package reads the format and encoder.
     */
    final int outputFormat;
    final int encoder;
    public final String suffix;

    AudioFormat(int outputFormat, int encoder, String suffix) {
        this.outputFormat = outputFormat;
        this.encoder = encoder;
        this.suffix = suffix;
    }
}
