package chat.media.thumb;

import android.widget.ImageView;

import app.boot.AppContext;
import app.core.main.chat.media.image.task.ImageTask;
import app.file2.FileUtils2;
import app.transfer.model.CachedBitmap;
import chat.media.ImageLoader;

/**
 * An app's icon for a list row: the installed package's icon (path is the package name), else the
 * icon inside the APK file; kept in the memory cache under key.
 */
public class AppThumbLoader extends ImageTask {
    public final String key;

    public AppThumbLoader(String packageName, String apkPath, ImageView view, int position, String key) {
        super(packageName, apkPath, view, position);
        this.key = key;
    }

    @Override
    public void run() {
        super.run();
        CachedBitmap icon = path == null ? null : FileUtils2.loadAppIcon(AppContext.app.getPackageManager(), path);
        if ((icon == null || !icon.isAvailable()) && id != null) {
            icon = FileUtils2.loadApkIcon(id);
        }
        if (icon != null && icon.isAvailable()) {
            ImageLoader.getInstance().putBitmap(key, icon.bitmap);
            showBitmap(icon.bitmap);
        }
    }
}
