/*
 * Handles an uncaught exception. It writes the stack trace of the exception and of each cause into
 * a log_ file named with the crash time, in StorageManager2's log directory. It then calls
 * AppHelper.releaseAll and passes the exception on to defaultHandler, if one is set.
 */
package app.crash;

import app.event.job.AppHelper;
import app.storage.StorageManager2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler INSTANCE = new CrashHandler();
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        if (ex != null) {
            Throwable throwable = ex;
            StringBuilder builder = new StringBuilder();
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);

            throwable = throwable.getCause();
            while (throwable != null) {
                throwable.printStackTrace(printWriter);
                throwable = throwable.getCause();
            }

            printWriter.close();
            String result = writer.toString();
            builder.append(result);
            long now = System.currentTimeMillis();
            // The name is precise to the second, and the stream below overwrites, so a second
            // crash within the same second replaces the first file.
            String fileName = "log_" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(now)) + ".txt";
            try {
                String path = StorageManager2.getInstance().logDir.getAbsolutePath() + File.separator + fileName;
                FileOutputStream outputStream = new FileOutputStream(path);
                outputStream.write(builder.toString().getBytes());
                outputStream.close();
            } catch (FileNotFoundException ex2) {
                ex2.printStackTrace();
            } catch (IOException ex3) {
                ex3.printStackTrace();
            }
        }

        AppHelper.releaseAll();
        // No assignment to defaultHandler appears in this class; whoever installs this handler
        // must store the previous one here, or the exception goes no further.
        Thread.UncaughtExceptionHandler defaultHandler = this.defaultHandler;
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        }
    }
}
