/*
 * Process-wide logger that echoes messages to Logcat by level and appends every record to a dated
 * file in logDir. The static helpers call log, which creates a single-thread executor on first use
 * and queues a LogWriteTask; that task calls openFileFor and writes through writer. setLogDir must
 * be called before records are kept, because with a null directory log does nothing. Files rotate
 * at local midnight through nextRotateTime, and closeWriter clears writer and currentFile so that
 * the next task reopens.
 */
package app.crash;

import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Logger {
    public static final Logger INSTANCE = new Logger();
    /** The logger's settings (level) are the instance's own. */
    public static final Logger config = INSTANCE;
    public SimpleDateFormat dateFormat;
    public long nextRotateTime;
    public File logDir;
    public FileOutputStream writer;
    public File currentFile;
    /**
     * 日志级别：1-error, 3-debug
     */
    public int level = 1;
    /**
     * 写日志文件的单线程执行器
     */
    public ExecutorService executor;

    /**
     * Logcat output needs level 3 or above, but the record goes to the file at any level.
     */
    public static void debug(String tag, String msg) {
        Logger logger = INSTANCE;
        if (logger.level >= 3) {
            Log.d(tag, msg);
        }
        logger.log(tag, msg, "D",  null);
    }

    /**
     * Printed to Logcat at level 1 or above, which includes the default level.
     */
    public static void error(String tag, String msg) {
        Logger logger = INSTANCE;
        if (logger.level >= 1) {
            Log.e(tag, msg);
        }
        logger.log(tag, msg, "E",  null);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger logger = INSTANCE;
        if (logger.level >= 3) {
            Log.i(tag, msg);
        }
        logger.log(tag, msg, "I", null);
    }

    public static void init(File dir) {
        setLogDir(dir);
    }

    /**
     * 设置日志目录，如果不存在，则自动创建一个。
     */
    public static synchronized void setLogDir(File dir) {
        Logger logger;
        synchronized (Logger.class) {
            logger = INSTANCE;
            // A null directory stops file logging and shuts the executor down; after a directory
            // is set again, the next record creates a new executor.
            if (dir != null) {
                dir.mkdirs();
            } else if (logger.executor != null) {
                logger.executor.shutdown();
                logger.executor = null;
            }
        }
        logger.logDir = dir;
        // Closing the writer makes the next task open a file in the new directory.
        logger.closeWriter();
    }

    public final void openFileFor(long time) throws IOException {
        if (this.logDir != null) {
            // nextRotateTime starts at 0, so the first call always computes it.
            if (time >= this.nextRotateTime) {
                closeWriter();
                // Next rotation is local midnight: the time is shifted by the raw offset before it is
                // truncated to the day, shifted back, and 24 h added. The raw offset ignores
                // daylight saving.
                long offset = TimeZone.getDefault().getRawOffset();
                // Example with offset 3600000 and time 90000000: 93600000 minus its remainder
                // 7200000 gives 86400000, minus the offset gives 82800000, and plus a day gives
                // 169200000.
                this.nextRotateTime = time + offset - ((time + offset) % 86400000);
                this.nextRotateTime -= offset;
                this.nextRotateTime += 86400000;
            }
            // A file deleted while open is noticed here and recreated; its name uses the day of
            // time in the default time zone.
            if (this.currentFile == null || !this.currentFile.exists()) {
                closeWriter();
                StringBuilder sb = new StringBuilder();
                sb.append("Log-");
                Locale locale = Locale.ROOT;
                String name = sb.append(new SimpleDateFormat("yyyy-MM-dd", locale).format(new Date(time))).append(".txt").toString();
                this.currentFile = new File(this.logDir, name);
                // Append mode means a restart on the same day adds to the existing file.
                this.writer = new FileOutputStream(this.currentFile, true);
                if (this.dateFormat == null) {
                    this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale);
                }
            }
        }
    }

    public final void closeWriter() {
        // currentFile is cleared only when a writer was open.
        if (this.writer != null) {
            try {
                this.writer.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
            this.writer = null;
            this.currentFile = null;
        }
    }

    public final void log(String tag, String message, String level, Throwable throwable) {
        if (this.logDir != null) {
            if (this.executor == null) {
                synchronized (this) {
                    //Make sure the executor has not been created yet.
                    if (this.executor == null) {
                        this.executor = Executors.newSingleThreadExecutor();
                    }
                }
            }
            // The ids are taken on the caller's thread, before the write moves to the executor
            // thread.
            int processId = Process.myPid();
            int threadId = Process.myTid();
            //Submit a task to thread pool for writing log to log file.
            this.executor.execute(new LogWriteTask(this, message, processId, threadId, level, tag, throwable));
        }
    }

}
