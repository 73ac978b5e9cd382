/*
 * Starts a version check at most one at a time and stores the time of each start in the
 * pref_name_update preferences. When the request comes with a listener, a progress dialog is shown
 * on that listener's dashboard fragment. The enum constructor registers an UpdateActionHandler
 * with the EventDispatcher, so update events are heard from the first time INSTANCE is touched.
 */
package com.zenbezo.minishare.manager.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.boot.AppContext;
import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;
import app.update.UpdateActionHandler;
import app.update.UpdateCheckTask;
import app.update.UpdateListener;
import app.util.common.AppUtil;
import app.preference.DashboardVersionCallback;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.preference.DashboardFragment;

public enum  UpdateManager {
    INSTANCE;

    public SharedPreferences prefs = AppContext.app.getSharedPreferences("pref_name_update", Context.MODE_PRIVATE);
    /**
     * 检测是否有最新版本
     */
    public final void checkUpdate(boolean isManual, UpdateListener listener) {
        // While UpdateCheckTask.checking is set, the call does nothing at all: no dialog, no task
        // and no new timestamp.
        if (!UpdateCheckTask.checking) {
            if (listener != null) {
                // 显示正在检查版本的提示
                DashboardFragment fragment = ((DashboardVersionCallback) listener).fragment;
                if (!fragment.mIsDestroyed) {
                    fragment.progressDialog = AppUtil.showProgressDialog(fragment.getActivity(), R.string.preference_checking_version, false);
                }
            }
            try {
                new UpdateCheckTask(isManual, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Written even when starting the task threw, so the stored time marks the attempt and
            // not a finished check.
            prefs.edit().putLong("pref_key_lastchecktime", System.currentTimeMillis()).apply();
        }

    }


    public EventListener updateListener = new UpdateActionHandler(this);

    UpdateManager(){
        EventDispatcher.getInstance().addListener(updateListener);
    }
}
