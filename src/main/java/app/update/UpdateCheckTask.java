/*
 * Checks the update server for a newer app version and offers the update in a dialog.
 * doInBackground picks the Chinese or default latest-version XML and parses it. It then caches the
 * result as JSON in UpdateManager's preferences, schedules the dashboard's version callback, and
 * tells every dispatcher listener that the check finished. onPostExecute shows the dialog when the
 * server's versionCode is above the installed one; for automatic checks it does so only once per
 * new version.
 */
package app.update;

import android.os.AsyncTask;

import app.boot.AppContext;
import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;
import app.permission.ApkInstaller;
import app.net.ServerConfig;
import app.preference.DashboardVersionCallback;
import app.preference.VersionCheckRunnable;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.manager.update.UpdateManager;
import com.zenbezo.minishare.ui.activity.preference.DashboardFragment;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <h3>检查更新任务</h3>
 * <p>
 * 若检查到升级，进行相应的提示。
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, AppVersionInfo> {

    /**
     * 是否为手动检查升级。
     */
    public boolean manual;

    /**
     * 版本更新事件监听器。
     */
    public UpdateListener listener;

    /**
     * <h3>更新检查......</h3>
     */
    public static boolean checking;

    /**
     * Constructor.
     *
     * @param manual 是否为手动检查更新
     */
    public UpdateCheckTask(boolean manual, UpdateListener listener) {

        this.manual = manual;
        this.listener = listener;
    }

    @Override
    public AppVersionInfo doInBackground(Void... params) {

        // This static flag is shared by all tasks. It is set here and cleared only at the end of
        // onPostExecute, so it stays true if the task is cancelled before then.
        checking = true;

        SettingManager settingManager = SettingManager.INSTANCE;
        String optionValue = settingManager.getLanguageType();
        // language type, Chinese CN.
        boolean isChineseCN = false;

        // Chinese CN is chosen either by the explicit "Chinese_CN" setting or, when the setting is
        // empty, by a device locale whose country is CN.
        if (optionValue.equals("Chinese_CN")) {

            isChineseCN = true;
        } else if (optionValue.equals("")
                && AppContext.appContext.getResources()
                .getConfiguration().locale
                .getCountry().equals("CN")) {

            isChineseCN = true;
        }

        String resp = ServerConfig.updates + "/update/latest.xml";
        if (isChineseCN) {
            resp = ServerConfig.updates + "/update/latest_zh.xml";
        }

        AppVersionInfo info = null;

        InputStream is = null;
        try {

            // get from url.
            URL url = new URL(resp);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // open io stream.
            is = conn.getInputStream();

            // Only IOException is caught here, and parse itself returns null on malformed XML, so
            // info stays null on either kind of failure.
            info = AppVersionInfo.parse(is);

        } catch (IOException e) {

            // ERROR !!!
            e.printStackTrace();

        }

        if (info != null) {
            UpdateManager updateManager = UpdateManager.INSTANCE;
            // Saved only on success, so a failed check leaves the previously cached version in
            // place.
            updateManager.prefs.edit().putString("pref_key_new_version", info.toString()).apply();
        }
        if (listener != null) {
            // 通知监听者检查结果
            DashboardVersionCallback callback = (DashboardVersionCallback) listener;
            DashboardFragment fragment = callback.fragment;
            if (!fragment.mIsDestroyed) {
                fragment.handler.postDelayed(new VersionCheckRunnable(callback, info), 500L);
            }
        }

        // notify event listeners that the check is finished.
        for (EventListener listener : EventDispatcher.getInstance().listeners) {
            listener.onFinish();
        }

        return info;
    }

    @Override
    public void onPostExecute(final AppVersionInfo info) {
        super.onPostExecute(info);

        // 检测到新版本
        if (info != null && info.versionCode > ApkInstaller.getVersionCode()) {
            // 若是手动方式检查更新或自动方式检查更新提醒时第一次收到提醒或是后续新版本提醒
            UpdateManager updateManager = UpdateManager.INSTANCE;
            // Manual checks always prompt. Automatic checks prompt only when the stored reminded
            // version differs from this one: with 120 stored and 121 from the server, the user is
            // prompted once, 121 is saved, and later automatic checks stay silent.
            if (manual || (!manual && (updateManager.prefs.getInt("", -1) != info.versionCode))) {

                BaseActivity currentActivity = AppContext.currentActivity;

                // Without a foreground activity no dialog appears, yet for automatic checks the
                // version is still recorded as reminded below.
                if (currentActivity != null) { // 触发更新动作
                    MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(currentActivity);
                    builder.setTitle(R.string.preference_update_app);
                    builder.message = info.updateDesc;
                    builder.setLeftButton(R.string.comm_cancel, null);
                    builder.setRightButton(R.string.preference_update, new UpdateClickListener(this, info));
                    builder.cancelable = false;
                    MessageDialog messageDialog = builder.create();
                    messageDialog.show();
                }
                if (!manual) {
                    // 保存已提醒的新版本号
                    updateManager.prefs.edit().putInt("", info.versionCode).apply();
                }
            }
        }
        checking = false;
    }
}
