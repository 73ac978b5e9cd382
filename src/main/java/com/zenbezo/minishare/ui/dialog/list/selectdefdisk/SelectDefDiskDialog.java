/*
 * Lets the user pick the default storage volume. onCreate builds two lists in the same order from
 * the usable volumes: diskPaths, and labels that combine the volume type with its free and total
 * size. That shared order lets one list position index both. The row matching the current storage
 * root starts selected. A click updates the adapter, the active storage path and a saved
 * preference. params.adapter must be a SelectDefDiskAdapter, as the constructor casts it.
 */
package com.zenbezo.minishare.ui.dialog.list.selectdefdisk;

import android.app.Activity;
import android.os.Bundle;
import android.os.StatFs;
import android.view.View;
import android.widget.AdapterView;

import app.usb.StorageVolumeInfo;
import app.usb.VolumeManager;
import app.storage.StorageManager2;
import app.file2.FileUtils2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;

import java.util.ArrayList;

public class SelectDefDiskDialog extends ListDialog {
    public SelectDefDiskParams params3;
    public SelectDefDiskAdapter adapter;
    public ArrayList<String> diskPaths;
    public int selectedPos;

    public static class SelectDefDiskParams extends ListParams {
        public SelectDefDiskParams(Activity context) {
            super(context);
        }
    }

    public SelectDefDiskDialog(SelectDefDiskParams builder) {
        super(builder);
        this.params3 = builder;
        // Throws ClassCastException if the params carry any other adapter type.
        this.adapter = (SelectDefDiskAdapter) builder.adapter;
    }

    /**
     * Returns the formatted free and total sizes, or an empty string if StatFs or formatting
     * throws, in which case the label shows only the volume type.
     */
    public final String getSizeText(String mountPoint) {
        String sizeText = "";
        try {
            StatFs statFs = new StatFs(mountPoint);
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            long availableCount = statFs.getAvailableBlocks();
            // Both factors are longs, so the product is computed in 64 bits; for example, 1000
            // free blocks of 4096 bytes gives 4,096,000 bytes.
            long availableSize = availableCount * blockSize;
            long totalSize = blockCount * blockSize;
            sizeText = getContext().getString(R.string.setting_def_storage_size, FileUtils2.formatFileSize(availableSize), FileUtils2.formatFileSize(totalSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sizeText;
    }

    public final void selectDisk(int pos) {
        adapter.setSelectPos(pos);
        // pos must be a valid index into diskPaths, which matches the adapter's rows.
        String path = diskPaths.get(pos);
        StorageManager2.getInstance().setStoragePath(path);
        // remember the chosen disk as the default
        SettingManager.INSTANCE.preferences.edit().putString("pref_key_setting_def_disc", path).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<StorageVolumeInfo> volumes = (ArrayList<StorageVolumeInfo>) VolumeManager.getInstance().getUsableVolumes();
        int size = volumes.size();
        diskPaths = new ArrayList<String>(size);
        ArrayList<String> items = new ArrayList<>(size);
        // If no volume path equals the current root, indexOf returns -1 and no row is marked as
        // selected.
        String storagePath = StorageManager2.getInstance().storage.rootPath;
        for (StorageVolumeInfo volume : volumes) {
            diskPaths.add(volume.path);
            // Non-removable volumes are labelled as inner storage and removable ones as outer
            // storage.
            if (!volume.removable) {
                items.add(getContext().getString(R.string.setting_def_storage_inner_storage) + getSizeText(volume.path));
            } else {
                items.add(getContext().getString(R.string.setting_def_storage_outer_storage) + getSizeText(volume.path));
            }
        }
        adapter.setData(items);
        adapter.setSelectPos(diskPaths.indexOf(storagePath));

        // Replaces the ListDialog listener, so a click neither calls params.itemClickListener nor
        // closes the dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = diskPaths.get(position);
                VolumeManager.getInstance().findVolumeByPath(path);
                selectDisk(position);
            }
        });
    }


}
