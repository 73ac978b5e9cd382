/*
 * Acts on a tapped file entry in the chat. Entries of type 5 go through ApkInstaller, and every
 * other type is opened by its path. If the file at the path is ready, it is installed directly;
 * otherwise its path is removed from the history cache and the install flow is started.
 */
package chat.media;

import android.view.View;

import app.permission.ApkInstaller;
import app.util.common.AppUtil;
import trans.records.HistoryCache;

import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.ui.activity.chat.ChatListAdapter;

public class FileActionClickListener implements View.OnClickListener {
    public final ImMessage message;
    public final boolean isSender;
    public final String path;
    public final int type;

    public FileActionClickListener(ChatListAdapter chatIListAdapter, int i, boolean z, ImMessage imMessage, String str) {
        this.type = i;
        this.isSender = z;
        this.message = imMessage;
        this.path = str;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.type == 5) {
            // Both branches do the same work, so the sender flag and the message direction do not
            // change the outcome.
            if (this.isSender || this.message.direction != 2) {
                if (ApkInstaller.isFileReady(this.path)) {
                    ApkInstaller.installFile(this.path);
                    return;
                }
                HistoryCache.getInstance().removeByValue(this.path);
                ApkInstaller.install(this.path);
            } else if (ApkInstaller.isFileReady(this.path)) {
                ApkInstaller.installFile(this.path);
            } else {
                HistoryCache.getInstance().removeByValue(this.path);
                ApkInstaller.install(this.path);
            }
        } else {
            AppUtil.openFilePath(this.path);
        }
    }
}
