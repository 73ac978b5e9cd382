package app.loader.thumbnail;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.TextView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.util.comm.VersionUtil;

/**
 * Reads an APK file's app name and version off the main thread and shows them in the
 * description view; the state view tells whether that app is installed.
 */
public class ThumbnailTask extends AsyncTask<Void, Void, Object[]> {
    public final String path;
    public final TextView descView;
    public final TextView stateView;

    public ThumbnailTask(String path, TextView descView, TextView stateView) {
        this.path = path;
        this.descView = descView;
        this.stateView = stateView;
        if (descView != null) {
            descView.setTag(new ThumbnailTag(this));
        }
    }

    @Override
    protected Object[] doInBackground(Void... voids) {
        PackageManager pm = VersionUtil.appContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        String label = String.valueOf(pm.getApplicationLabel(info.applicationInfo));
        boolean installed;
        try {
            pm.getPackageInfo(info.packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return new Object[]{label + (info.versionName == null ? "" : " " + info.versionName), installed};
    }

    @Override
    protected void onPostExecute(Object[] result) {
        if (isCancelled()) {
            return;
        }
        if (descView != null) {
            descView.setText(result == null ? "" : (String) result[0]);
            descView.setTag(null);
        }
        if (stateView != null) {
            stateView.setText(result != null && (Boolean) result[1] ? R.string.apk_installed : R.string.apk_not_installed);
        }
    }
}
