/*
 * Prepares local files for a remote send and opens RemoteSendActivity. A single file outside
 * folder mode is sent as it is. Several files, or a folder, are first zipped into the storage
 * cache directory by ZipAndSendTask off the main thread, with a progress dialog shown before the
 * work and dismissed after it. The resulting FileInfo, with its MD5, is placed in the
 * SenderSession singleton before the send screen launches. Apps skip the task and send the APK at
 * their source path directly.
 */
package com.zenbezo.minishare.ui.activity.localfile;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.transfer.media.Md5Utils;
import app.boot.AppContext;
import app.scan.AppInfo;
import app.scan.IntentManager;
import app.storage.StorageManager2;
import app.util.common.AppUtil;
import app.transfer.db.FileInfo;
import app.transfer.db.SenderSession;
import app.file2.FileUtils2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.p2p.ui.RemoteSendActivity;
import com.zenbezo.minishare.ui.activity.localfile.comm.SenderFragment;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class RemoteSenderFragment extends SenderFragment {

    @Override
    public abstract int getLayoutId();

    /**
     * Holds the latest progress dialog. Each showZipDialog replaces it.
     */
    private DmProgressDialog dialog;
    private String folderName;
    private boolean isSendFolderType = false;

    private void showZipDialog() {
        // Shows the dialog on AppContext.currentActivity, not on this fragment's activity.
        dialog = AppUtil.showProgressDialog(AppContext.currentActivity, R.string.file_send_preparing, false);
    }

    private void dismissZipDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void bottomRemoteSendMedia(ArrayList<File> files) {
        // Clears any folder settings left by an earlier folder send. Otherwise that send's folder
        // name would still name this zip.
        this.isSendFolderType = false;
        this.folderName = null;
        ZipAndSendTask task = new ZipAndSendTask(this);
        task.execute(files);
    }

    /**
     * The folder name and flag stay on the fragment until the next send from this fragment sets or
     * clears them.
     */
    public void bottomRemoteSendMedia(ArrayList<File> files, String fileName, boolean isSendFolderType) {
        this.isSendFolderType = isSendFolderType;
        this.folderName = fileName;
        ZipAndSendTask task = new ZipAndSendTask(this);
        task.execute(files);
    }

    public void bottomRemoteSendApp(AppInfo appInfo) {
        String path = appInfo.sourceDir;
        // The APK is named after the app label. For example, an app labelled Notes becomes
        // "Notes.apk".
        FileInfo file = new FileInfo(appInfo.appLabel.concat(".apk"), path, appInfo.size, 0L);
        toRemoteSendActivity(file);
    }

    private void toRemoteSendActivity(FileInfo file) {
        // The receiving screen gets the file through the SenderSession singleton, not through the
        // intent.
        SenderSession.getInstance().info = file;
        Intent intent = new Intent(getActivity(), RemoteSendActivity.class);
        IntentManager.getInstance().launch(getActivity(), intent, 10, 500);
    }

    /**
     * doInBackground reads the enclosing fragment's folderName and isSendFolderType when it runs.
     * Both bottomRemoteSendMedia overloads set them before calling execute.
     */
    public class ZipAndSendTask extends AsyncTask<ArrayList<File>, Void, FileInfo> {

        public WeakReference<RemoteSenderFragment> fragmentRef;

        public ZipAndSendTask(RemoteSenderFragment remoteSenderFragment) {
            fragmentRef = new WeakReference<RemoteSenderFragment>(remoteSenderFragment);
        }

        @Override
        public void onPreExecute() {
            RemoteSenderFragment remoteSenderFragment = fragmentRef.get();
            if (remoteSenderFragment != null) {
                remoteSenderFragment.showZipDialog();
            }
        }

        @Override
        public FileInfo doInBackground(ArrayList<File>... params) {
            // Only the first argument list is used.
            ArrayList<File> files = params[0];
            FileInfo fileInfo = null;
            // For example, one file without folder mode skips zipping. Two files, or one file in
            // folder mode, are zipped.
            if (files.size() == 1 && !isSendFolderType) {
                fileInfo = new FileInfo(files.get(0));
                fileInfo.isMulti = false;
                fileInfo.md5 = Md5Utils.computeMd5(fileInfo.path, fileInfo.size);
            } else {
                String outZipFilePath;
                // By default the zip is named after the current time. A non-empty folderName
                // overrides this, so "Photos" gives the cache dir plus "/Photos.zip".
                outZipFilePath = StorageManager2.getInstance().getCacheDir() + File.separator + AppUtil.formatTimestamp(System.currentTimeMillis()) + ".zip";
                if (!TextUtils.isEmpty(folderName)) {
                    outZipFilePath = StorageManager2.getInstance().getCacheDir() + File.separator + folderName + ".zip";
                }
                try {
                    File oufFile = new File(outZipFilePath);
                    boolean success = AppUtil.zipFiles(files, oufFile);
                    // A failed zip returns null, and onPostExecute then only dismisses the
                    // dialog and does not open the send page.
                    if (!success) return null;
                    fileInfo = new FileInfo(oufFile);
                    if (isSendFolderType) { // 多选出文件夹的情况
                        fileInfo.fileType = 7;
                    } else {
                        // A mixed selection is typed by its first file only.
                        fileInfo.fileType = FileUtils2.getFileType(files.get(0)); // 取第一个文件的类型
                    }
                    // Keeps the first file's path, the count and the original list, so the
                    // receiver can describe the bundle. The MD5 is computed on the zip itself.
                    fileInfo.firstFilePath = files.get(0).getAbsolutePath();
                    fileInfo.fileCount = files.size();
                    fileInfo.isMulti = true;
                    fileInfo.files = files;
                    fileInfo.md5 = Md5Utils.computeMd5(fileInfo.path, fileInfo.size);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O failure while zipping also yields null, which skips the send page.
                    fileInfo = null;
                }
            }
            return fileInfo;
        }

        @Override
        public void onPostExecute(FileInfo fileInfo) {
            RemoteSenderFragment remoteSenderFragment = fragmentRef.get();
            // When the fragment is still reachable, the dialog is dismissed, and the send page
            // opens only for a non-null result.
            if (remoteSenderFragment != null) {
                remoteSenderFragment.dismissZipDialog();
                if (fileInfo != null) {
                    // 成功，跳转到选择对端发送的界面
                    remoteSenderFragment.toRemoteSendActivity(fileInfo);
                }
            }
        }
    }
}
