/*
 * Turns the transfer-history response into a flat list of UpdateItem entries for a HistoryDialog.
 * A network failure and unparseable JSON both give the dialog an empty list. Otherwise every file
 * under each record's "fs" array is added in order.
 */
package app.transfer.device;

import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceAdapter;
import com.zenbezo.minishare.ui.activity.transhistory.HistoryDialog;

import java.util.ArrayList;

import app.model.UpdateItem;
import app.core.main.module.net.callback.ResponseCallback2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecordCallback extends ResponseCallback2 {
    public final HistoryDialog dialog;

    public HistoryRecordCallback(TransferDeviceAdapter.DeviceHolder holder, HistoryDialog dialogWrap) {
        this.dialog = dialogWrap;
    }

    @Override
    public void onFailure(okhttp3.Call failure, Exception disallowAddToQueueException, int tag) {
        this.dialog.setRecords(new ArrayList<>());
    }

    @Override
    public void onSuccess(Object o, int tag) {
        // The response body is expected as a String; the cast throws otherwise.
        String data = (String) o;
        JSONObject json = null;

        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            this.dialog.setRecords(new ArrayList<>());
            return;
        }

        ArrayList<UpdateItem> items = new ArrayList<>();
        // If parsing failed, the dialog already got an empty list above.
        JSONArray records = json.optJSONArray("trf_records");
        // A missing or non-array "trf_records" leaves records null and items empty, so the dialog
        // shows no records.
        if (null != records) {
            for (int i = 0; i < records.length(); ++i) {
                // Example: two records with 2 and 3 files yield 5 items, with the first record's
                // files first.
                JSONArray files = records.optJSONObject(i).optJSONArray("fs");

                for (int j = 0; j < files.length(); ++j) {
                    JSONObject file = files.optJSONObject(j);
                    items.add(new UpdateItem(file));
                }

            }
        }

        // Called once with the full list, so the dialog ends with all files, or none.
        this.dialog.setRecords(items);

    }
}
