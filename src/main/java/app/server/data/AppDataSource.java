/*
 * Serves an installed package's APK file as a readable stream. open looks up the package by name
 * and takes its applicationInfo.sourceDir path. It wraps that file in a FileDataStream, whose
 * length becomes totalLength. Reading, skipping and closing then go through BaseDataSource, using
 * the stream set here.
 */
package app.server.data;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;

import app.download.base.DownloadBase;
import app.fileio.FileDataStream;
import app.fileio.SizedStream;
import app.transfer.SdkCore;

public class AppDataSource extends BaseDataSource {
    public String packageName;
    public boolean skipLock;

    public AppDataSource(String packageName, boolean skipLock) {
        this.packageName = packageName;
        this.skipLock = skipLock;
    }

    @Override
    public boolean open() {
        PackageManager pm = SdkCore.appContext.getPackageManager();
        try {
            // An unknown package throws NameNotFoundException. That, or an IOException while
            // opening the file, makes open return false with stream left unset, so read returns
            // -1.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null && packageInfo.applicationInfo.sourceDir != null) {
                if (!skipLock) {
                    synchronized (DownloadBase.class) {
                    }
                }
                SizedStream sized = new FileDataStream(packageInfo.applicationInfo.sourceDir);
                stream = sized;
                totalLength = sized.length();
                return true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        } catch (IOException ex2) {
            return false;
        }
        return false;
    }
}
