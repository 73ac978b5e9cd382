/*
 * Finishes the given activity in three cases: a dialog button click, a dialog cancel, or being run
 * as a task. One object can therefore serve all three callbacks.
 */
package app.scan.decode;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnClickListener,
    DialogInterface.OnCancelListener, Runnable {

  public final Activity activity;

  public FinishListener(Activity activity) {
    this.activity = activity;
  }

  public void onCancel(DialogInterface dialogInterface) {
    activity.finish();
  }

  public void onClick(DialogInterface dialogInterface, int i) {
    activity.finish();
  }

  public void run() {
    activity.finish();
  }

}
