/*
 * Carries update values and a file row URI so they can be posted to a handler. When run, it passes
 * them to the owner's controller through scheduleUpdate with false.
 */
package app.download.batch;

import android.content.ContentValues;
import android.net.Uri;


// Writes the given values to the row of a downloaded file.
public class MetadataUpdateTask implements Runnable {
    public final Uri taskFileUri;
    public final DownloadCallback owner;
    public final ContentValues values;

    public MetadataUpdateTask(DownloadCallback taskCallback, ContentValues taskValues, Uri taskFileUri) {
        this.owner = taskCallback;
        this.values = taskValues;
        this.taskFileUri = taskFileUri;
    }

    @Override
    public void run() {
        owner.manager.controller.scheduleUpdate(values, taskFileUri, false);
    }

}
