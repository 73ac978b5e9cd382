package com.zenbezo.minishare.ui.activity.localfile.comm;

/**
 * Runs after a confirmed rename: reloads the list of the page where the file was renamed.
 */
public class RenameRefreshTask implements Runnable {
    public final RenameSureListener listener;

    public RenameRefreshTask(RenameSureListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!listener.fragment.mIsDestroyed) {
            listener.fragment.refresh();
        }
    }
}
