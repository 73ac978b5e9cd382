/*
 * Deletes one transfer record when its control is clicked, removing the database rows first and
 * then the adapter's list entry and row.
 */
package app.transfer.ui;

import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import app.transfer.db.TransferDatabase;
import app.transfer.db.TransferRecord;

import com.zenbezo.minishare.p2p.ui.RtcTransferRecordAdapter;

public class DeleteRecordClickListener implements View.OnClickListener {
    public final RtcTransferRecordAdapter adapter;
    public final TransferRecord record;
    public final int position;

    public DeleteRecordClickListener(RtcTransferRecordAdapter adapter, TransferRecord record, int position) {
        this.adapter = adapter;
        this.record = record;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        SQLiteOpenHelper databaseHelper = TransferDatabase.getInstance();
        int code = record.transferCode;
        // Both tables lose every row with this transfer_code, so duplicate transfer rows and all
        // batch paths for the code go together.
        databaseHelper.getWritableDatabase().delete("transfer", "transfer_code =?", new String[]{String.valueOf(code)});
        databaseHelper.getWritableDatabase().delete("batch", "transfer_code =?", new String[]{String.valueOf(code)});
        // Removes by equals, which TransferRecord inherits from Object, so only this exact
        // instance is taken out of the list.
        adapter.records.remove(record);
        // The item has already been removed from the list, so the adapter is told that an item
        // was removed at position.
        adapter.notifyItemRemoved(position);

    }
}
