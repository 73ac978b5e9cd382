/*
 * Loads all transfer records off the calling thread and publishes them as the view model's data;
 * param is not used.
 */
package app.transfer.ui;

import android.os.Handler;

import app.transfer.db.TransferDatabase;
import app.transfer.db.TransferRecord;
import app.viewmodel.DataViewModel;
import app.viewmodel.ModelItem;

import java.util.List;
import java.util.concurrent.Executors;

public class TransferRecordLoader extends DataViewModel<List<TransferRecord>, ModelItem> {
    /**
     * Built without a Looper argument, so posts run on the thread that created this loader.
     */
    public Handler handler = new Handler();

    @Override
    public void process(ModelItem param) {
        // Each call runs the query on a new single-thread executor and hands the list to setData
        // through handler.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<TransferRecord> records = TransferDatabase.getInstance().queryRecords();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setData(records);
                    }
                });
            }
        });
    }
}
