/*
 * Gathers storage and file-count figures and publishes them to FileViewModel. It sums free and
 * total space over every usable volume and formats them into one string. It then counts results
 * from four file queries and posts the five-item list to the model's handler, which sets liveData.
 */
package app.localfile.size;

import app.boot.AppContext;
import app.event.job.AppHelper;
import app.file2.FileUtils2;
import app.usb.StorageVolumeInfo;
import app.usb.VolumeManager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.sdcard.SdcardManager;
import com.zenbezo.minishare.ui.activity.localfile.file.FileViewModel;

import java.util.ArrayList;
import java.util.List;

public class SizeCalculateRunnable implements Runnable {
    private final FileViewModel model;

    public SizeCalculateRunnable(FileViewModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        List<StorageVolumeInfo> usableVolumes = VolumeManager.getInstance().getUsableVolumes();
        long available = 0;
        long capacity = 0;
        for (int i = 0; i < usableVolumes.size(); i++) {
            // Index 0 of each result is summed as available space and index 1 as capacity; with no
            // usable volumes both stay 0.
            long[] storageSizes = AppHelper.getStorageSizes(usableVolumes.get(i).path);
            available += storageSizes[0];
            capacity += storageSizes[1];
        }
        final String ammountDisk = String.format(
                AppContext.app.getString(R.string.localfile_allfile_sdcard_size),
                FileUtils2.formatSize(capacity), FileUtils2.formatSize(available));
        final String image_size = String.valueOf(AppHelper.getSdcardApks().size());
        final String music_size = String.valueOf(AppHelper.getSdcardArchives().size());
        final String video_size = String.valueOf(AppHelper.getSdcardDocuments().size());
        final String apk_size = String.valueOf(SdcardManager.INSTANCE.queryFiles(8).size());
        // List order: disk summary, then counts from getSdcardApks, getSdcardArchives,
        // getSdcardDocuments and queryFiles(8).
        final ArrayList<String> items = new ArrayList<>();
        items.add(ammountDisk);
        items.add(image_size);
        items.add(music_size);
        items.add(video_size);
        items.add(apk_size);
        // setValue is delivered through the model's handler, on its looper's thread, rather than
        // from the thread running this.
        model.handler.post(new Runnable() {
            @Override
            public void run() {
                model.liveData.setValue(items);
            }
        });
    }
}
