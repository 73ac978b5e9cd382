/*
 * RatePrompt holds a weak reference to an activity and a flag marking a check in progress.
 * RateCheckTask adds up currentbytes over all transfer rows in the background. Back on the main
 * thread, it shows a rating dialog if more than the threshold has been transferred. The network
 * must be available with no Wi-Fi joined, and rate9 must not be set. Weak references let the
 * activity and prompt be collected while the task runs.
 */
package app.prompt;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import device.identity.NetworkUtil;
import app.prefs.DownloadPrefs;
import app.transfer.SdkCore;
import app.transfer.model.TransferManager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import java.lang.ref.WeakReference;

public class RatePrompt {
    public static RatePrompt current;
    public WeakReference<Activity> activityRef;
    /**
     * Set true while a RateCheckTask is in the background, and reset in onPostExecute.
     */
    public boolean rating = false;

    public RatePrompt(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public static class RateCheckTask extends AsyncTask {
        public WeakReference<RatePrompt> promptRef;

        public RateCheckTask(RatePrompt ratePrompt) {
            this.promptRef = new WeakReference<>(ratePrompt);
        }

        @Override
        public Object doInBackground(Object[] objArr) {
            if (this.promptRef.get() != null) {
                this.promptRef.get().rating = true;
                Context context = this.promptRef.get().activityRef.get();
                // Returns 0 early if the activity is gone, there is no network, Wi-Fi is joined,
                // or the prompt was already answered.
                if (context == null || !NetworkUtil.isNetworkAvailable() || SdkCore.isWifiJoined() || DownloadPrefs.getInstance().prefs.getBoolean("rate9", false)) {
                    return Integer.valueOf(0);
                }
                // A null cursor leaves the total at 0, which yields 0.
                Cursor query = context.getContentResolver().query(TransferManager.transferUri, new String[]{"currentbytes"}, null, null, null);
                long totalBytes = 0;
                if (query != null) {
                    while (query.moveToNext()) {
                        totalBytes += query.getLong(0);
                    }
                    query.close();
                }
                // ask for a rating once more than 900 MB have been transferred
                return Integer.valueOf((totalBytes <= 943718400L || DownloadPrefs.getInstance().prefs.getBoolean("rate9", false)) ? 0 : 9);
            }
            // Null only when the prompt was already collected; a cleared weak reference stays
            // cleared, so onPostExecute skips it too.
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            Integer num = (Integer) result;
            if (this.promptRef.get() != null) {
                this.promptRef.get().rating = false;
                // Network and Wi-Fi are checked again because they can change while the query
                // runs.
                if (NetworkUtil.isNetworkAvailable() && !SdkCore.isWifiJoined() && num.intValue() != 0 && this.promptRef.get().activityRef != null) {
                    Activity activity = this.promptRef.get().activityRef.get();
                    if (activity != null) {
                        // Only result 9 shows the dialog, and never on a finishing activity.
                        if (num.intValue() == 9 && !activity.isFinishing()) {
                            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(activity);
                            builder.setTitle(R.string.rate_title);
                            builder.setMessageResource(R.string.rate_message);
                            builder.setLeftButton(R.string.rate_reject, new RateRejectClickListener(this));
                            builder.setRightButton(R.string.rate_5_star, new RateAcceptClickListener(this));
                            // Not cancelable, so the dialog closes only through a button, and each
                            // button sets rate9.
                            builder.cancelable = false;
                            builder.create().show();
                        }
                    }
                }
            }
        }
    }
}
