/*
 * On click, looks up the volume that holds the current storage root. Removable volumes log event
 * MS-100-0023 and a SETTINGS_CHANGE_STORAGE_PATH event with outer-storage labels and set the
 * default-storage subtitle to outer storage. Other volumes do the same with inner-storage labels.
 * If no volume matches the root path, nothing is logged or changed.
 */
package app.ui.settings.actions;

import android.view.View;

import app.event.report.EventQueue;
import app.event.report.EventReporter;
import app.storage.StorageManager2;
import app.usb.StorageVolumeInfo;
import app.usb.VolumeManager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.preference.settings.SettingActivity;

public class StorageChangeListener implements View.OnClickListener {
    public final SettingActivity activity;

    public StorageChangeListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StorageVolumeInfo findVolume = VolumeManager.getInstance().findVolume(StorageManager2.getInstance().storage.rootPath);
        if (findVolume != null) {
            // A removable volume counts as outer storage; the return keeps the inner-storage steps
            // below from also running.
            if (findVolume.removable) {
                EventQueue.addEvent(activity, "MS-100-0023", "outer_storage", 0L);
                activity.defStorageSubtitle.setDmText(R.string.setting_def_storage_outer_storage);
                EventReporter.recordEventWithLabel(activity.getApplicationContext(), "SETTINGS_CHANGE_STORAGE_PATH", "sdcard");
                return;
            }
            EventQueue.addEvent(activity, "MS-100-0023", "inner_storage", 0L);
            activity.defStorageSubtitle.setDmText(R.string.setting_def_storage_inner_storage);
            EventReporter.recordEventWithLabel(activity.getApplicationContext(), "SETTINGS_CHANGE_STORAGE_PATH", "inner storage");
        }
    }
}
