/*
 * Downloads one thumbnail on its own thread into a temporary ".dm" file and checks that it decodes
 * as an image. It then renames it to the file named by the item's key. It reports success or
 * failure to the callback's manager as message 100. A file already present under the key counts as
 * success with no network use.
 */
package app.download.batch;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.brivanix.transfer.utils.DmHelpers;

import app.util.FileUtils;
import app.transfer.SdkCore;
import app.transfer.model.FileUtils2;
import app.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThumbThread implements Runnable {
    public Thread thread;
    public ThumbItem item;
    public TaskCallback listener;

    public ThumbThread(Context context, ThumbItem taskInfo, TaskCallback listener) {
        this.item = taskInfo;
        this.listener = listener;
        // The thread starts inside the constructor, so creating a ThumbThread begins the download.
        thread = new Thread(this, "thumbThread");
        thread.start();
    }

    @Override
    public void run() {
        TaskCallback l = listener;
        ThumbItem info = item;

        boolean ok = false;
        File f = FileUtils.getFile(info.key);

        // 已存在
        if (f.exists()) {
            ok = true;
        } else {
            String u = info.url;
            // When isCloudNet accepts the encoded flag, the url host is rewritten before
            // connecting.
            if (DmHelpers.isCloudNet(info.encoded)) {
                u = DmHelpers.replaceHostInUrl(u);
            }

            try {
                HttpURLConnection c = (HttpURLConnection) new URL(u.trim()).openConnection();
                c.setDoInput(true);
                // Waits up to 30 s to connect and 10 s between reads.
                c.setConnectTimeout(30000);
                c.setReadTimeout(10000);
                c.connect();

                if (SdkCore.debugEnabled) {
                    Logger.logDebug("DmThumbThread", "status " + c.getResponseCode());
                }

                {
                    InputStream is = c.getInputStream();
                    if (is != null) {
                        // Downloads to a side file so the final file never holds partial data.
                        String name = info.key + ".dm";
                        File cf = FileUtils.getFile(name);
                        BufferedOutputStream baf = null;
                        boolean copied = false;

                        try {
                            baf = new BufferedOutputStream(FileUtils2.openOutputStream(cf));

                            byte[] buf = new byte[2048];
                            int current;

                            while ((current = is.read(buf)) != -1) {
                                baf.write(buf, 0, current);
                            }
                            copied = true;
                        } catch (Exception e) {
                            // 写入失败，删除临时文件
                            cf.delete();
                        } finally {
                            // On failure both streams are closed here; on success they are closed
                            // below before decoding.
                            if (!copied) {
                                if (baf != null) {
                                    try {
                                        baf.flush();
                                        baf.close();
                                    } catch (IOException e) {
                                    }
                                }
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            }
                        }

                        if (copied) {
                            try {
                                baf.flush();
                                baf.close();
                                is.close();
                            } catch (IOException e) {
                            }

                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inSampleSize = 1;
                            // Reads only the image header; an outWidth or outHeight of -1 means
                            // the data did not decode.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(cf.getAbsolutePath(), opts);
                            if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
                                cf.delete();
                                ok = false;
                            } else {
                                // A failed rename also deletes the side file and reports failure.
                                if (!cf.renameTo(f)) {
                                    cf.delete();
                                    ok = false;
                                } else {
                                    ok = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any network or I/O error is logged and leaves ok false, so failure is reported.
                Logger.logError("DmThumbThread", "" + e);
            }
        }

        // The listener must be a DownloadCallback. The first argument after 100 is 0 on success
        // and 1 on failure.
        if (ok) {
            ((DownloadCallback) l).manager.postMessage(100, 0, 0, info, false);
        } else {
            ((DownloadCallback) l).manager.postMessage(100, 1, 0, info, false);
        }
    }

}
