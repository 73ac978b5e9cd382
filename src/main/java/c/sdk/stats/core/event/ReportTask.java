package c.sdk.stats.core.event;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.event.report.EventReporter;
import app.holder.AppHolder;
import app.holder.RequestSender;
import c.sdk.stats.core.config.ConfigStore;

/**
 * Sends one stats event with the app key and channel through the registered RequestSender; the
 * answer's status code is kept in the reporter.
 */
public class ReportTask implements Runnable {
    public final EventReporter reporter;
    public final ReportEvent event;

    public ReportTask(EventReporter reporter, ReportEvent event) {
        this.reporter = reporter;
        this.event = event;
    }

    @Override
    public void run() {
        RequestSender sender = AppHolder.getInstance().requestSender;
        if (sender == null) {
            // No sender yet: the event is not sent.
            return;
        }
        try {
            JSONObject body = event.toJson();
            body.put("appkey", ConfigStore.get("appkey"));
            body.put("channel", ConfigStore.get("channel"));
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            reporter.lastStatus = sender.send(ConfigStore.serverUrl, headers, body);
        } catch (Exception e) {
            e.printStackTrace();
            reporter.lastStatus = 0;
        }
    }
}
