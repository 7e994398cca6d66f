/*
 * Holds file-name helpers, an append-to-text-file writer, a trimmer that keeps only a file's tail,
 * a path join that creates the directory, and human-readable size formatting. trimFile copies the
 * tail into a "_tmp" sibling through FileChannels, releases the streams with closeQuietly, and
 * swaps the copy in only after a complete transfer. formatSize resolves SizeUnit.Auto with
 * 1024-based thresholds and prints two decimals in Locale.US.
 */
package com.cynolio.common.inputfilter;

import android.text.TextUtils;

import com.cynolio.base.AppContextHolder;
import com.cynolio.common.R;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Auto tells formatSize to choose the unit from the size itself; the other values force that
     * unit.
     */
    public enum SizeUnit {
        Byte,
        KB,
        MB,
        GB,
        TB,
        Auto,
    }

    /**
     * 判断文件名是否带文件后缀
     *
     * @param name file name
     * @return true - 带文件后缀
     */
    public static boolean hasExtension(String name) {
        // A trailing dot does not count: "a." gives false, while ".bashrc" gives true because text
        // follows the dot. name must not be null.
        int point = name.lastIndexOf('.');
        return point > -1 && point < name.length() - 1;
    }

    /**
     * 提取文件扩展名
     *
     * @param name file full name
     * @return file ext name
     */
    public static String getExtension(String name) {
        String res = "";
        if (name == null || name.length() <= 0) {
            return res;
        }
        // Only the text after the last dot is kept: "a.tar.gz" gives "gz". No dot, or a trailing
        // dot, gives "".
        int point = name.lastIndexOf('.');
        if (point > -1 && point < name.length() - 1) {
            res = name.substring(point + 1);
        }
        return res;
    }

    /**
     * 追加内容到文本文件
     *
     * @param text     一些文本数据
     * @param filePath 文本文件路径
     * @return true - 追加成功，否则失败
     */
    public static boolean appendToFile(String text, String filePath) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        boolean success = true;
        try {
            // FileWriter in append mode creates the file if it is absent. Any exception, such as a
            // missing parent directory, makes the method return false.
            BufferedWriter out = new BufferedWriter(new FileWriter(
                    filePath, true));
            out.write(text);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * 截取文件末尾xx 字节到另一个文件
     *
     * @param filePath     文件路径
     * @param thresholdLen 阈值大小，当文件超过该长度时开始截取
     * @param cutoffLen    需要保留的长度
     */
    public synchronized static void trimFile(String filePath, int thresholdLen, int cutoffLen) {
        File src = new File(filePath);
        // Files shorter than thresholdLen are left alone. A missing file reports length 0, so it
        // also returns here when the threshold is positive.
        if (src.length() < thresholdLen) {
            return;
        }

        // Files too long for the int range are deleted outright rather than trimmed.
        if (src.length() > Integer.MAX_VALUE) {
            src.delete();
            return;
        }

        File target = new File(filePath + "_tmp");
        boolean copied = false;
        {
            FileInputStream out = null;
            FileOutputStream in = null;
            FileChannel outChannel = null;
            FileChannel inChannel = null;
            try {
                out = new FileInputStream(src);
                in = new FileOutputStream(target);
                outChannel = out.getChannel();
                inChannel = in.getChannel();
                // Reading starts cutoffLen bytes before the end: for a 10,000-byte file with
                // cutoffLen 4,000, bytes 6,000 through 9,999 are copied. A cutoffLen longer than
                // the file gives a negative position, which throws and leaves copied false.
                outChannel.position(src.length() - cutoffLen);
                // transferFrom may move fewer bytes than asked, so only an exact count marks the
                // copy as complete.
                copied = inChannel.transferFrom(outChannel, 0, cutoffLen) == cutoffLen;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing each stream also closes the channel obtained from it.
                closeQuietly(out);
                closeQuietly(in);
            }
        }

        // replace the file
        if (copied && target.exists()) {
            // The swap happens only if the temp copy was completed. If src cannot be deleted, the _tmp
            // file is left beside it.
            if (src.delete()) {
                target.renameTo(src);
            }
        }
    }

    /**
     * Ignores null and prints the IOException instead of throwing it, so it can run in finally
     * blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure the directory exists, then returns path + separator + filename whether or not the
     * directory could be created.
     */
    public static String joinPath(String path, String filename) {
        File f = new File(path);
        if (!f.exists()) {
            File parent = f.getParentFile();
            // mkdir is enough when the parent exists; otherwise mkdirs creates the whole chain.
            if (parent.exists()) {
                f.mkdir();
            } else {
                f.mkdirs();
            }
        }
        return path + File.separator + filename;
    }

    public static String formatSize(long size) {
        return formatSize(size, SizeUnit.Auto);
    }

    public static String formatSize(long size, SizeUnit unit) {
        if (size < 0) {
            // Negative sizes give a localized unknown-size string from resources.
            return AppContextHolder.getAppContext().getString(R.string.unknow_size);
        }
        if (unit == SizeUnit.Auto) {
            // 1536 picks KB and prints "1.50KB"; 1023 prints "1023B". The GB bound needs a long
            // literal because 1024^4 overflows int, while 1024^3 still fits.
            if (size < (1024)) {
                unit = SizeUnit.Byte;
            } else if (size < (1024 * 1024)) {
                unit = SizeUnit.KB;
            } else if (size < (1024 * 1024 * 1024)) {
                unit = SizeUnit.MB;
            } else if (size < (1024L * 1024 * 1024 * 1024)) {
                unit = SizeUnit.GB;
            } else {
                unit = SizeUnit.TB;
            }
        }
        // An explicit unit ignores magnitude: formatSize(512, SizeUnit.MB) gives "0.00MB".
        switch (unit) {
            case Byte:
                return size + "B";
            case KB:
                return String.format(Locale.US, "%.2fKB", ((double) size) / (1024d));
            case MB:
                return String.format(Locale.US, "%.2fMB", ((double) size) / (1024d * 1024d));
            case GB:
                return String.format(Locale.US, "%.2fGB", ((double) size) / (1024d * 1024d * 1024d));
            case TB:
                return String.format(Locale.US, "%.2fTB", ((double) size) / (1024d * 1024d * 1024d * 1024d));
            default:
                return size + "B";
        }
    }

}
