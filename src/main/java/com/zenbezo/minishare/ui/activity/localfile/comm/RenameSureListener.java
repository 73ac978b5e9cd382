package com.zenbezo.minishare.ui.activity.localfile.comm;

import app.download.batch.MediaScanner;
import app.file2.FileUtils2;
import app.localfile.select.SelectionCallback;
import app.util.FileUtils;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.dialog.input.InputDialog;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;

public class RenameSureListener implements InputDialog.OnSureListener {
    public final File file;
    public final InputDialog dialog;
    public final SelectionCallback<String> callback;
    public final MediaFileFragment fragment;

    public RenameSureListener(MediaFileFragment fragment1,File file1, InputDialog dialog1, SelectionCallback<String> callback1) {
        fragment = fragment1;
        this.file = file1;
        this.dialog = dialog1;
        this.callback = callback1;
    }

    @Override
    public void onConfirm(String text) {
        // The original extension is kept. For example, "a.mp3" renamed to "b" becomes "b" plus the
        // extension from FileUtils in the same folder.
        String newPath = this.file.getParent() + File.separator + text + FileUtils.getExtension(this.file);
        File target = new File(newPath);
        boolean result;
        // An existing target is reported as a same-name conflict, and the dialog stays open so the
        // user can edit the name.
        if (target.exists()) {
            result = false;
        } else {
            File source = FileUtils2.toFile(this.file.getAbsolutePath());
            // The return value of renameTo decides the result, so a failed rename is not reported
            // as a success.
            result = source.renameTo(target);
            // Both the old path and the new path are scanned, so the media index drops the old
            // entry and adds the new one.
            MediaScanner.scanFile(source.getAbsolutePath());
            MediaScanner.scanFile(target.getAbsolutePath());
        }
        if (!result) {
            VersionUtil.showToast(R.string.localfile_has_samename_file);
        }

        if (result) {
            this.dialog.dismiss();
            // The refresh is delayed after the rename. The callback receives the new path.
            this.fragment.mRefreshHandler.postDelayed(new RenameRefreshTask(this), 300L);
            if (this.callback != null) {
                this.callback.notifyResult(true, newPath);
            }
        }

    }

}
