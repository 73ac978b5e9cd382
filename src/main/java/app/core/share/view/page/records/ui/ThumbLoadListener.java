package app.core.share.view.page.records.ui;

import android.graphics.Bitmap;

import image.loader.LoadListener;

import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsFragment;

import common.app.main.ui.screens.records.entity.TransRecord;

import java.io.File;

/**
 * Remembers the file whose thumbnail stands for a received folder once it loaded, so the next
 * bind of the row shows it without listing the folder again.
 */
public class ThumbLoadListener implements LoadListener {
    public final TransRecordsFragment.ApkIconLoader iconLoader;
    public final TransRecord record;
    public final File file;

    public ThumbLoadListener(TransRecordsFragment.ApkIconLoader iconLoader, TransRecord record, File file) {
        this.iconLoader = iconLoader;
        this.record = record;
        this.file = file;
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        iconLoader.apkPathCache.put(record.path, file.getAbsolutePath());
    }
}
