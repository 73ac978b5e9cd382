/*
 * Points a FileDataSource at the running app's own APK, taken from the application context's
 * sourceDir. Opening and reading are inherited unchanged.
 */
package app.server.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;

import app.transfer.SdkCore;
import app.file2.FileUtils2;

public class DefaultAppSource extends FileDataSource{

    public DefaultAppSource() {
        File rf = null;
        if (!TextUtils.isEmpty(null)) {
            rf = FileUtils2.toFile(null);
            if (!rf.exists() || !rf.isFile() || !rf.canRead())
                rf = null;
        }
        if (rf ==null) {
            Context context = SdkCore.appContext;
            ApplicationInfo appinfo = context.getApplicationInfo();
            // When no sourceDir is available, f stays null, so the inherited open returns false
            // and lastModified returns 0.
            if (appinfo != null && appinfo.sourceDir != null) {
                rf = FileUtils2.toFile(appinfo.sourceDir);
            }
        }
        f = rf;
    }
}
