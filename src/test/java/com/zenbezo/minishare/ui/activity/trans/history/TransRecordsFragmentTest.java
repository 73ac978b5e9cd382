package com.zenbezo.minishare.ui.activity.trans.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import common.app.main.ui.screens.records.entity.TransRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransRecordsFragmentTest {

    /** A record as the loader reads it: one row of the transfer table's projection. */
    static TransRecord record(int id, int status, String device, long current, long total) {
        MatrixCursor cursor = new MatrixCursor(TransRecordContract.PROJECTION);
        cursor.addRow(new Object[]{"Phone " + device, 0, "file" + id, total, current, "/sdcard/f" + id, "http://127.0.0.1/f" + id,
                "file", null, 1000L + id, id, device, null, null, status, 0, 0, 0});
        cursor.moveToFirst();
        return new TransRecord(cursor);
    }

    static List<Integer> ids(List<TransRecord> records) {
        List<Integer> ids = new ArrayList<>();
        for (TransRecord r : records) {
            ids.add(r.rowId);
        }
        return ids;
    }

    /** Running rows come first, then pending ones in reverse order, then other unfinished ones, done ones last. */
    @Test
    public void sortPutsRunningThenPendingReversedThenOthersThenDone() {
        TransRecordsFragment fragment = new TransRecordsFragment();
        TransRecordsFragment.RecordAdapter adapter = fragment.new RecordAdapter();
        List<TransRecord> list = new ArrayList<>(Arrays.asList(
                record(1, 0, "a", 10, 10), record(2, 8, "a", 0, 10), record(3, 9, "a", 5, 10),
                record(4, 7, "a", 2, 10), record(5, 8, "a", 0, 10), record(6, 9, "a", 1, 10)));
        adapter.sortRecords(list);
        assertEquals(Arrays.asList(3, 6, 5, 2, 4, 1), ids(list));
    }

    /** The unfinished filter keeps rows short of their size; the device filter wants both id and name. */
    @Test
    public void filtersByProgressAndDevice() {
        TransRecordsFragment fragment = new TransRecordsFragment();
        assertTrue(fragment.incompleteFilter.accept2(record(1, 9, "a", 5, 10)));
        assertFalse(fragment.incompleteFilter.accept2(record(2, 0, "a", 10, 10)));

        fragment.deviceFilter.deviceId = "a";
        fragment.deviceFilter.deviceName = "Phone a";
        assertTrue(fragment.deviceFilter.accept2(record(3, 0, "a", 10, 10)));
        assertFalse(fragment.deviceFilter.accept2(record(4, 0, "b", 10, 10)));
        TransRecord noName = record(5, 0, "a", 10, 10);
        noName.deviceName = null;
        assertFalse(fragment.deviceFilter.accept2(noName));
    }
}
