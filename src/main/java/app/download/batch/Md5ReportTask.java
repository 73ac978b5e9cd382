/*
 * Carries an MD5 command and a device ID. When run, it sends the command as JSON to that device,
 * and does nothing if no SdkCore instance exists.
 */
package app.download.batch;

import app.transfer.media.CloudCommand;
import app.transfer.SdkCore;

// Sends a downloaded file's MD5 to the given device.
public class Md5ReportTask implements Runnable {
    public final CloudCommand md5Info;
    public final String taskKey;

    public Md5ReportTask(DownloadCallback batch, CloudCommand command, String device) {
        this.md5Info = command;
        this.taskKey = device;
    }

    @Override
    public void run() {
        SdkCore engine = SdkCore.instance;
        if (engine != null) {
            engine.sendMessage(md5Info.toJson(), taskKey);
        }
    }

}
