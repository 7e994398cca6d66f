package com.cynolio.base.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, once init has named a directory, appends each line to that day's file
 * there. Lines are written at once, so a crash log is on disk before the process dies.
 */
public final class Logger {

    private static File logDir;
    private static boolean debug;

    /**
     * @param dir      directory of the log files
     * @param debug    debug lines (d) go to the file too
     * @param initInfo first line written
     */
    public static synchronized void init(String dir, boolean debug, String initInfo) {
        File file = new File(dir);
        file.mkdirs();
        logDir = file;
        Logger.debug = debug;
        info("Logger", initInfo);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable t) {
        write(Log.INFO, tag, msg, t);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    private static synchronized void write(int level, String tag, String msg, Throwable t) {
        String text = t == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(t);
        Log.println(level, tag, text);
        if (logDir == null || (level == Log.DEBUG && !debug)) {
            return;
        }
        Date now = new Date();
        String name = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log";
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(logDir, name), true))) {
            out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                    + "VDIWE".charAt(level - Log.VERBOSE) + "/" + tag + ": " + text);
        } catch (IOException ignored) {
            // the file is best effort; logcat has the line
        }
    }
}
