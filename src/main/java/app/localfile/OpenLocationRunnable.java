/*
 * When run, starts AloneLocationActivity from the given LocalFileActivity with a plain explicit
 * Intent carrying no extras or flags, leaving the calling activity open beneath it.
 */
package app.localfile;

import android.content.Intent;

import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.AloneLocationActivity;

public class OpenLocationRunnable implements Runnable {
    private final LocalFileActivity activity;

    public OpenLocationRunnable(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, AloneLocationActivity.class);
        activity.startActivity(intent);
    }
}
