/*
 * Logs to the Android log under one fixed tag, with the caller's tag folded into the message. When
 * debug is enabled, each entry is also handed to LogWriter, which appends it to a file on a
 * background executor. Errors and warnings always reach the Android log; debug and verbose entries
 * are produced only in debug mode.
 */
package app.util;

import android.os.Environment;
import android.util.Log;

import app.transfer.SdkCore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

/**
 * Local logger.
 */
public class Logger {

    public static LogWriter writer = new LogWriter();

    /**
     * In debug mode the tag also carries the calling thread's name and id, for example
     * "[main-1]{DmUdpServer}" instead of "{DmUdpServer}".
     */
    public static String formatTag(String str) {
        if (SdkCore.debugEnabled) {
            return "[" + Thread.currentThread().getName() + "-" + Thread.currentThread().getId() + "]{" + str + "}";
        }
        return "{" + str + "}";
    }

    public static void logError(String msg, String msg2) {
        Log.e("ZapyaSdk", formatTag(msg) + msg2);
        if (SdkCore.debugEnabled) {
            writer.write("e", msg, msg2, null);
        }
    }

    public static void logErrorWithException(String msg, String msg2, Exception msg3) {
        Log.e("ZapyaSdk", formatTag(msg) + msg2, msg3);
        if (SdkCore.debugEnabled) {
            writer.write("e", msg, msg2, msg3);
        }
    }

    public static void logWarning(String msg, String msg2) {
        Log.w("ZapyaSdk", formatTag(msg) + msg2);
        if (SdkCore.debugEnabled) {
            writer.write("w", msg, msg2, null);
        }
    }

    public static void logWarningWithThrowable(String tag, String msg, Throwable msg2) {
        Log.w("ZapyaSdk", formatTag(tag) + msg, msg2);
        if (SdkCore.debugEnabled) {
            writer.write("w", tag, msg, msg2);
        }
    }

    public static void logDebug(String msg, String msg2) {
        if (SdkCore.debugEnabled) {
            Log.d("ZapyaSdk", formatTag(msg) + msg2);
        }
        if (SdkCore.debugEnabled) {
            writer.write("d", msg, msg2, null);
        }
    }

    public static void logVerbose(String msg, String msg2) {
        if (SdkCore.debugEnabled) {
            Log.v("ZapyaSdk", formatTag(msg) + msg2);
        }
        if (SdkCore.debugEnabled) {
            writer.write("v", msg, msg2, null);
        }
    }

    public static class LogWriter {

        /**
         * Gates file writing; while this is true, executor must be set, since write hands every
         * entry to it.
         */
        public boolean enabled;
        public OutputStream stream;
        public ExecutorService executor;

        /**
         * Entries with a null tag or message are dropped here. The timestamp is taken now, on the
         * caller's thread, so the file shows when the call was made rather than when the executor
         * got to the entry.
         */
        public void write(final String logLevel, final String tag, final String message, final Throwable t) {
            if (this.enabled && message != null && tag != null) {
                final long now = System.currentTimeMillis();
                this.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null && logLevel != null && tag != null) {
                            // The file is opened on the first entry the executor runs. It goes
                            // under the app's external files directory "sdklogs" in a folder named
                            // for the day, or, when that directory is missing or not writable,
                            // under a dot-named folder in external storage, then the package name,
                            // then the day. The file itself is named for the time of day to the
                            // millisecond.
                            if (LogWriter.this.stream == null) {
                                try {
                                    Date date = new Date();
                                    String format = new SimpleDateFormat("yyyy-MM-dd").format(date);
                                    File externalFilesDir = SdkCore.appContext.getExternalFilesDir("sdklogs");
                                    File file = (externalFilesDir == null || !externalFilesDir.canWrite()) ? new File(Environment.getExternalStorageDirectory(), ".zapyaSdk" + File.separator + SdkCore.appContext.getPackageName() + File.separator + format) : new File(externalFilesDir, format);
                                    file.mkdirs();
                                    String format2 = new SimpleDateFormat("HH-mm-ss-SSS").format(date);
                                    File file2 = new File(file, format2);
                                    if (!file2.exists()) {
                                        file2.createNewFile();
                                    }
                                    LogWriter.this.stream = new BufferedOutputStream(new FileOutputStream(file2));
                                } catch (IOException e) {
                                }
                            }
                            // If opening failed, the stream stays null, the entry is lost, and the
                            // next entry tries to open the file again.
                            if (LogWriter.this.stream != null) {
                                try {
                                    // Each entry is written as the timestamp, ":<", the level,
                                    // ">", the tag in brackets, the message and a newline, for
                                    // example "…:<w>[DmUdpServer]send exception …". The stack
                                    // trace follows when a throwable was given.
                                    LogWriter.this.stream.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss-SSS").format(new Date(now)).getBytes());
                                    LogWriter.this.stream.write(":<".getBytes());
                                    LogWriter.this.stream.write(logLevel.getBytes());
                                    LogWriter.this.stream.write(">".getBytes());
                                    LogWriter.this.stream.write("[".getBytes());
                                    LogWriter.this.stream.write(tag.getBytes());
                                    LogWriter.this.stream.write("]".getBytes());
                                    LogWriter.this.stream.write(message.getBytes());
                                    LogWriter.this.stream.write("\n".getBytes());
                                    if (t != null) {
                                        LogWriter.this.stream.write(Log.getStackTraceString(t).getBytes());
                                        LogWriter.this.stream.write("\n".getBytes());
                                    }
                                    // Flushing after every entry keeps a finished entry from being
                                    // held back in the buffered stream.
                                    LogWriter.this.stream.flush();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
