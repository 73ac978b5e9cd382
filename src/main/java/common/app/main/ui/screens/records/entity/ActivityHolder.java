package common.app.main.ui.screens.records.entity;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.boot.AppContext;

import com.zenbezo.minishare.ui.activity.trans.history.DevicesFragment;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Presenter of the recent devices tab: reads the transfer table for the peers that took part in a
 * transfer, newest first, one entry per device, and hands them to the fragment's list. Selection
 * modes belong to the device's records list when one is open.
 */
public class ActivityHolder implements DevicesContract.DevicesPresenter {
    public final DevicesFragment view;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean stopped;

    public ActivityHolder(DevicesFragment view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        refresh();
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public void refresh() {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DeviceEntity> devices = loadDevices();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stopped || view.adapter == null) {
                            return;
                        }
                        view.adapter.updateAll(devices);
                        if (view.emptyContainer != null) {
                            view.emptyContainer.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }, "DevicesLoader").start();
    }

    public static List<DeviceEntity> loadDevices() {
        Map<String, DeviceEntity> devices = new LinkedHashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Cursor cursor = AppContext.app.getContentResolver().query(TransRecordContract.TRANSFER_URI,
                new String[]{"device", "name", "createtime"}, "direction!=?", new String[]{"3"}, "createtime DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String deviceId = cursor.getString(0);
                    if (deviceId == null || devices.containsKey(deviceId)) {
                        continue;
                    }
                    devices.put(deviceId, new DeviceEntity(deviceId, cursor.getString(1),
                            format.format(new Date(cursor.getLong(2)))));
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>(devices.values());
    }

    @Override
    public void setMode(int mode) {
        if (view.recordsPresenter != null) {
            view.recordsPresenter.setMode(mode);
        }
    }

    @Override
    public boolean resetMode() {
        return view.recordsPresenter != null && view.recordsPresenter.resetMode();
    }
}
