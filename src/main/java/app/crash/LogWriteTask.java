/*
 * Writes one log record on Logger's executor thread. It has the Logger open or rotate the day's
 * file for the current time, appends a line of date, pid-tid, level/tag and message, then the
 * stack traces of the throwable and its causes, and flushes. The Logger's writer, dateFormat and
 * file fields are used without locking; Logger submits every task to one single-thread executor.
 */
package app.crash;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public final class LogWriteTask implements Runnable {
    public final Logger logger;
    public final String message;
    public final int processId;
    public final int threadId;
    public final String level;
    public final String tag;
    public final Throwable throwable;
    @Override
    public final void run() {
        Throwable throwable = this.throwable;
        try {
            long now = System.currentTimeMillis();
            logger.openFileFor(now);
            // openFileFor leaves writer null when no log directory is set, and the record is then
            // dropped.
            if (logger.writer != null) {
                if (message != null) {
                    StringBuilder builder = new StringBuilder(logger.dateFormat.format(new Date(now))).append(" ").append(processId).append("-").append(threadId)
                            .append(" ").append(level).append("/").append(tag).append(" ").append(message).append("\n");
                    logger.writer.write(builder.toString().getBytes());
                }
                if (throwable != null) {
                    PrintStream ps = new PrintStream(logger.writer);
                    while (throwable != null) {
                        throwable.printStackTrace(ps);
                        throwable = throwable.getCause();
                    }

                    logger.writer.write('\n');
                }

                logger.writer.flush();
            }
        } catch (IOException e) {
            // An IOException, for example after the directory was deleted, recreates the directory
            // so that a later task can reopen its file; this record is lost.
            File dir = logger.logDir;
            if (dir != null && !dir.exists()) {
                logger.logDir.mkdirs();
            }

            e.printStackTrace();
        } catch (Throwable th) {
        }
    }

    public LogWriteTask(Logger logger, String message, int processId, int threadId, String level, String tag, Throwable throwable) {
        this.logger = logger;
        this.message = message;
        this.processId = processId;
        this.threadId = threadId;
        this.level = level;
        this.tag = tag;
        this.throwable = throwable;
    }
}
