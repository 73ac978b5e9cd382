/*
 * Reads transfer rows from the content provider at uri, where each row's cid packs a batch id and
 * a position within it as id*100000000 + subIndex. Range queries therefore select one batch from a
 * given position onward in cid order, and results come back either as full records or as filtered
 * paths.
 */
package app.transfer2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.transfer.media.TransferItems;
import app.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class BatLog {
    public static Uri uri = Uri.EMPTY;

    public static class FileRecord {
        public long pos;
        public String path;
        public String json;
        public long cid;
        public String title;
        public String extra;
        public byte[] vdata;

        public int getSubIndex() {
            // Recovers the sub-index from a packed cid: cid 4200000007 gives 7.
            return (int) (this.cid % 100000000);
        }
    }

    public static List<FileRecord> queryRecords(Context context, long id, int subIndex) {
        // The range runs from makeCid(id, subIndex) up to but excluding makeCid(id + 1, 0), the
        // first cid of the next batch, and the limit rides in the sort clause; extra is not filled
        // here.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"cid", "title", "pos", "path", "json", "vdata"},
                "cid>=? AND cid<?", new String[]{String.valueOf(makeCid(id, subIndex)), String.valueOf(makeCid(id + 1, 0))},
                "cid asc limit 500");
        List<FileRecord> arrayList = new ArrayList<>();
        if (cursor != null) {
            int posIndex = cursor.getColumnIndexOrThrow("pos");
            int cidIndex = cursor.getColumnIndexOrThrow("cid");
            int pathIndex = cursor.getColumnIndexOrThrow("path");
            int jsonIndex = cursor.getColumnIndexOrThrow("json");
            int titleIndex = cursor.getColumnIndexOrThrow("title");
            int dataIndex = cursor.getColumnIndexOrThrow("vdata");
            while (cursor.moveToNext()) {
                FileRecord item = new FileRecord();
                item.cid = cursor.getLong(cidIndex);
                item.pos = cursor.getLong(posIndex);
                item.path = cursor.getString(pathIndex);
                item.json = cursor.getString(jsonIndex);
                item.title = cursor.getString(titleIndex);
                item.vdata = cursor.getBlob(dataIndex);
                arrayList.add(item);
            }
            cursor.close();
        }
        return arrayList;
    }

    public static List<String> queryPaths(Context context, long id, int subIndex, int count) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"path"}, "cid>=? AND cid<?",
                new String[]{String.valueOf(makeCid(id, subIndex)), String.valueOf(makeCid(id + 1, 0))},
                StringUtils2.concat("cid asc limit ", count));
        List<String> arrayList = new ArrayList<>(count);
        if (cursor != null) {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("path");
            while (cursor.moveToNext()) {
                String string = cursor.getString(columnIndexOrThrow);
                // Empty and virtual paths are dropped after the limit applies, so the list can be
                // shorter than count while more rows remain.
                if (!TextUtils.isEmpty(string) && !TransferItems.isVirtualPath(string)) {
                    arrayList.add(string);
                }
            }
            cursor.close();
        }
        return arrayList;
    }

    public static boolean isWithinBatchLimit(int size) {
        // Uses the same 500 as the limit in queryRecords.
        return size < 500;
    }

    public static long makeCid(long id, int subIndex) {
        // Example: id 42 and subIndex 7 give 4200000007; a subIndex of 100000000 or more would
        // spill into the next id.
        return (id * 100000000) + ((long) subIndex);
    }

    public static String buildCidRange(String id) {
        StringBuilder builder = new StringBuilder();
        // Unlike the queries above, the lower bound is strict, so the cid with sub-index 0 is
        // outside the range; both bounds are left as arithmetic for the database, with id inserted
        // as given.
        builder.append("cid>").append(id).append("*").append(100000000);
        StringUtils2.appendAll(builder, " AND ", "cid", "<(", id);
        builder.append("+1)*").append(100000000);
        return builder.toString();
    }
}
