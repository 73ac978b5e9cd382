/*
 * Adds file actions on top of MediaFragment's selectable list of File items. Taps open the file,
 * or install or open an APK. A long press shows a delete, rename, Bluetooth and detail menu.
 * Bottom-bar actions turn the adapter's current selection into delete, send, share or remote-send
 * requests. Every delete path hands bottomDeleteMedia a MediaDataSource whose removeFile clears
 * the thumbnail cache of each removed file.
 */
package com.zenbezo.minishare.ui.activity.localfile.comm;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import app.chat.state.ChatObserver;
import app.file2.FileUtils2;
import app.localfile.select.SelectionCallback;
import app.permission.ApkInstaller;
import app.util.common.AppUtil;

import com.brivanix.transfer.api.DmPushMessage;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.dialog.input.InputDialog;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;
import com.zenbezo.minishare.ui.dialog.list.MenuDialogAdapter;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class MediaFileFragment<T> extends MediaFragment<T> {
    private void longClickDeleteFile(File file, SelectionCallback<String> callback) {
        // The data source lists only the long-pressed file, so only that file is offered for
        // deletion.
        bottomDeleteMedia(new MediaDataSource() {
            @Override
            public void removeFile(File f) {
                MediaFileFragment.this.deleteThumbCache(f);
            }

            @Override
            public ArrayList<File> getFiles() {
                ArrayList<File> ret = new ArrayList<>();
                ret.add(file);
                return ret;
            }
        });
    }

    private void longClickRenameFile(File file, SelectionCallback<String> callback) {
        // A file on an SD card whose UUID does not match asks for card authorization and opens no
        // rename dialog.
        if (FileUtils2.isSdcardUuidMismatch(file)) {
            tipAuthSdcard();
            return;
        }
        InputDialog.InputParams params = new InputDialog.InputParams(getActivity());
        params.setTitle(R.string.localfile_menu_rename);
        // The field is prefilled without the extension, because RenameSureListener appends the
        // original extension to whatever is typed.
        params.text = FileUtils2.getFileNameWithoutExtension(file);
        params.setLeftButton(R.string.comm_cancel, null);
        // The buttons get null listeners; confirmation is handled by the OnSureListener set below.
        params.setRightButton(R.string.comm_sure, null);
        params.cancelable = false;
        InputDialog dialog = new InputDialog(params);
        dialog.setOnSureClickListener(new RenameSureListener(this, file, dialog, callback));
        dialog.show();
    }

    /**
     * Notifies the activity only if it is a ChatObserver, but clears the selection in every case.
     */
    public void backToChatFragment() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof ChatObserver) {
            ((ChatObserver)activity).onChanged2();
        }

        this.clearSelectState();
    }

    @Override
    public void onBottomAction(int action) {
        // Action 1 deletes the selection, 2 and 3 send or share it, 7 sends it remotely, and any
        // other code goes to the parent.
        if (action == 1) {
            this.bottomDeleteMedia(new MediaDataSource() {
                @Override
                public void removeFile(File file) {
                    MediaFileFragment.this.deleteThumbCache(file);
                }

                @Override
                public ArrayList<File> getFiles() {
                    ArrayList<File> ret = new ArrayList<File>();
                    Iterator iterator = MediaFileFragment.this.mAdapter.getSelectItems().iterator();

                    while (iterator.hasNext()) {
                        File file = (File)iterator.next();
                        ret.add(file);
                    }

                    return ret;
                }
            });
        } else if (action != 2 && action != 3) {
            // A single selected directory is expanded recursively and sent under its own name. If
            // any selected directory comes with other selected items, a toast is shown and nothing
            // is sent. Otherwise the selected files are sent as one list.
            if (action == 7) {
                ArrayList<File> selectedFiles = new ArrayList<File>();
                Iterator iterator = this.mAdapter.getSelectItems().iterator();

                while (iterator.hasNext()) {
                    File file = (File) iterator.next();
                    if (file.isDirectory()) {
                        if (this.mAdapter.getSelectItems().size() > 1) {
                            VersionUtil.showToast(R.string.only_support_one_file);
                            return;
                        }

                        selectedFiles.addAll(FileUtils2.listFilesRecursive(file, true));
                        super.bottomRemoteSendMedia(selectedFiles, file.getName(), true);
                        return;
                    }
                    selectedFiles.add(file);
                }
                super.bottomRemoteSendMedia(selectedFiles);
            } else {
                super.onBottomAction(action);
            }
        } else {
            // In share mode, file and directory counts and the total size are collected for
            // bottomShareMedia. Otherwise the messages go to bottomSendMedia together with the
            // animation views.
            boolean noNeedCompress = isShareMode();
            ArrayList<DmPushMessage> msgList = new ArrayList<DmPushMessage>();
            long fileSize = 0L;
            int fileCount = 0;
            int dirCount = 0;

            Iterator thumbParam = this.mAdapter.getSelectItems().iterator();

            // The inner do-while skips entries whose size is zero or less. The loop ends only
            // through a return once the iterator is exhausted. If no entry qualifies, nothing is
            // sent.
            while (true) {
                File it;
                do {
                    if (!thumbParam.hasNext()) {
                        if (msgList.size() == 0) {
                            return;
                        }

                        // The extra field of the first built message is passed on as firstPath.
                        String firstPath = ((DmPushMessage)msgList.get(0)).extra;
                        if (noNeedCompress) {
                            this.bottomShareMedia(fileCount, dirCount, fileSize, firstPath, msgList, false);
                        } else {
                            this.bottomSendMedia(msgList, false, this.getAnimImageViewList(this.getAnimImageViewId()));
                        }

                        return;
                    }

                    it = (File)thumbParam.next();
                } while (FileUtils2.getFileSize(it) <= 0L);

                // Every message is built with the "folder" type, whether the entry is a file or a
                // directory.
                msgList.add(new DmPushMessage("folder", it.getAbsolutePath(), it.getName()));
                if (noNeedCompress) {
                    if (it.isDirectory()) {
                        ++dirCount;
                    } else {
                        ++fileCount;
                    }

                    // For example, two files of 100 and 250 bytes give fileCount 2, dirCount 0 and
                    // fileSize 350.
                    fileSize += FileUtils2.getFileSize(it);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = (File)this.mAdapter.getItem(position);
        // APKs are recognised only by a case-sensitive ".apk" name suffix. An installed package is
        // opened, and any other is passed to the installer.
        if (file.getName().endsWith(".apk")) {
            boolean isInstalled;
            // Calls to isInstalled are serialized on ApkInstaller.class.
            synchronized (ApkInstaller.class) {
                isInstalled = ApkInstaller.isInstalled(file.getAbsolutePath());
            }

            if (isInstalled) {
                ApkInstaller.openApp(file.getAbsolutePath());
            } else {
                ApkInstaller.install(file.getAbsolutePath());
            }
        } else {
            AppUtil.openFile(file);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final File file = (File)this.mAdapter.getItem(position);
        // The order of this list fixes the positions 0 to 3 that the switch below matches.
        ArrayList data = new ArrayList();
        data.add(R.string.comm_delete);
        data.add(R.string.localfile_menu_rename);
        data.add(R.string.localfile_menu_bluetooth);
        data.add(R.string.comm_detail);
        DmBaseAdapter<Integer> adapter = new MenuDialogAdapter(getActivity());
        adapter.setData(data);
        ListDialog.ListParams params = new ListDialog.ListParams(this.getActivity());
        params.adapter = adapter;
        params.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> paramAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                switch (paramAnonymousInt) {
                    case 3:
                        AppUtil.showFileDetailDialog(MediaFileFragment.this.getActivity(), file);
                        break;
                    case 0:
                        MediaFileFragment.this.longClickDeleteFile(file, null);
                        break;
                    case 1:
                        MediaFileFragment.this.longClickRenameFile(file, null);
                        break;
                    case 2:
                        AppUtil.shareToBluetooth(getActivity(), file.getAbsolutePath());
                    default:
                }
            }
        };
        params.width = 160;
        params.cancelable = true;
        ListDialog dialog = new ListDialog(params);
        dialog.show();
        // Returning true marks the long press as consumed.
        return true;
    }

    /**
     * The default is 0. Subclasses can override this to supply the view id used by
     * getAnimImageViewList for the send animation.
     */
    public int getAnimImageViewId() {
        return 0;
    }

}
