/*
 * Downloads a language pack's strings file and reports the result to a listener on the same
 * thread. run makes sure the pack's target path exists, then streams the HTTP response body from
 * info.url into that file. On any error it deletes the file and calls onFailure; otherwise it
 * calls onSuccess. A pack whose path cannot be prepared fails at once, before any network access.
 */
package app.langpack.task;

import android.text.TextUtils;

import app.langpack.storage.LangPackInfo;
import app.file2.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <h3>语言包下载器</h3>
 */
public class LangPackDownloader implements Runnable {

    public final String tag = LangPackDownloader.class.getSimpleName();

    public LangPackInfo info;

    public DownloadListener listener;

    public LangPackDownloader(LangPackInfo info, DownloadListener listener) {

        this.info = info;
        this.listener = listener;
    }

    public interface DownloadListener {

        void onSuccess();

        void onFailure();
    }

    @Override
    public void run() {

        LangPackInfo langPackInfo = info;

        // prepare files once.
        if (TextUtils.isEmpty(langPackInfo.xmlPath)) {
            // Locking on the shared pack object means that when several downloaders run for the
            // same pack, only the first prepares files. The others find xmlPath already set at the
            // inner check.
            synchronized (langPackInfo) {
                if (TextUtils.isEmpty(langPackInfo.xmlPath)) {
                    langPackInfo.prepareFiles();
                }
            }
        }

        String xmlPath = langPackInfo.xmlPath;

        // Still empty when prepareFiles returned early because the lang dir would fall outside its
        // version dir.
        if (TextUtils.isEmpty(xmlPath)) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }

        // we will start downloading file.
        boolean downloadError = false;

        // http task.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // get from url.
            URL url = new URL(info.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();

            // write into xml path continuously.
            File xmlFile = FileUtils2.getFile(xmlPath);
            // Opening the stream truncates the file, so a retry never appends to earlier data.
            fos = new FileOutputStream(xmlFile);
            byte[] buffer = new byte[1024 * 8];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            // flush.
            fos.flush();

            // close.
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
            String message = "download Exception:" + e;
            downloadError = true;

        } finally {

            try {

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!downloadError) {

            if (listener != null) {
                listener.onSuccess();
            }
        } else {

            // Removes a partly written file, so a failed download never leaves a truncated
            // strings.xml behind.
            File xmlFile = FileUtils2.getFile(xmlPath);
            xmlFile.delete();

            if (listener != null) {
                listener.onFailure();
            }
        }
    }
}
