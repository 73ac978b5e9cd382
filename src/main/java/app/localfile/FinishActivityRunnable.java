/*
 * Finishes the given LocalFileActivity when run, so closing that screen can be posted or scheduled
 * as a Runnable.
 */
package app.localfile;

import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;

public class FinishActivityRunnable implements Runnable {
    private final LocalFileActivity activity;

    public FinishActivityRunnable(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
