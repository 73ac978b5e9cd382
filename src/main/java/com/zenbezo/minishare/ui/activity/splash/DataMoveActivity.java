/*
 * Shows a non-cancelable progress dialog while StorageManager2 reports state changes, and closes
 * with RESULT_OK once state 3 arrives. onCreate registers the listener and records the start time;
 * onDestroy removes the listener under the manager's lock. When state 3 arrives, onStatusChanged
 * schedules message 1 so that the dialog stays up at least about three seconds from onCreate, and
 * handleMessage then dismisses it and finishes.
 */
package com.zenbezo.minishare.ui.activity.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import app.storage.FileManager;
import app.storage.StorageListener;
import app.storage.StorageManager2;
import app.util.common.AppUtil;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;

public class DataMoveActivity extends BaseActivity implements Handler.Callback {

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    public DmProgressDialog progressDialog;

    public Handler handler;

    public long startTime;

    public StorageListener transferListener = new StorageListener() {
        @Override
        public void onStateChanged(final int state, FileManager manager) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onStatusChanged(state);
                }
            });
        }
    };

    @Override
    public int getLayoutId() {
        // Returns -1 as the layout id; what the user sees is the progress dialog created in
        // onCreate.
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        handler = new Handler(this);
        progressDialog = AppUtil.createProgressDialog(this, R.string.scoped_date_move,false);
        progressDialog.show();
        StorageManager2.getInstance().addListener(transferListener);
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StorageManager2 manager = StorageManager2.getInstance();
        // Locks the manager instance and removes the listener straight from its listeners
        // collection.
        synchronized (manager) {
            manager.listeners.remove(transferListener);
        }
    }


    public final void onStatusChanged(final int state) {
        // For example, if state 3 arrives at 1.2 s the activity closes at 4.2 s; if it arrives at
        // 5 s, it closes at 6 s.
        if (state == 3) {
            handler.removeMessages(0);
            // 保证进度框至少显示一段时间
            if (SystemClock.elapsedRealtime() - startTime > 3000) {
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Only message 1 ends the screen; every message is reported as handled.
        if(msg.what==1) {
            progressDialog.dismiss();
            setResult(RESULT_OK);
            finish();
        }
        return true;
    }
}
