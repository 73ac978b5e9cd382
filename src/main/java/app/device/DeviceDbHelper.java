/*
 * Stores device records in a SQLite table named device, with one row per zidb, and converts rows
 * to and from UserInfo objects. The schema is at version 1. onCreate and onUpgrade both drop the
 * table and rebuild it with the same five TEXT columns. saveDevice inserts a device or replaces
 * the row with the same zidb, always with click set to "true". updateDeviceClick can then rewrite
 * click for one row. loadDevices and loadDevice read rows back, parsing ts into a long and
 * treating only the text "true" in click as enabled.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import circle.comment.UserInfo;
import app.tools.outline.text.StringOutline;

import java.util.ArrayList;
import java.util.List;

public class DeviceDbHelper extends SQLiteOpenHelper {

    /**
     * The name is the database file name. The null cursor factory selects the default cursors, and
     * 1 is the schema version passed to SQLiteOpenHelper.
     */
    public DeviceDbHelper(@Nullable Context context, @Nullable String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Dropping first means the table always starts with the schema below, even if a device
        // table already exists in the file.
        StringBuilder create = new StringBuilder("DROP TABLE IF EXISTS device");
        db.execSQL(create.toString());

        // Every column is TEXT. Because zidb is the primary key there is at most one row per zidb,
        // and saveDevice's CONFLICT_REPLACE relies on that.
        final StringBuilder execSQL = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS device")
                .append("(")
                .append("zidb TEXT PRIMARY KEY,")
                .append("ts TEXT,")
                .append("dt TEXT,")
                .append("uuidb TEXT,")
                .append("click TEXT")
                .append(")");

        db.execSQL(execSQL.toString());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // On any version change the table is dropped, so all stored devices and their click values
        // are gone after an upgrade. The schema below repeats onCreate's, so the two must be kept
        // identical.
        StringBuilder create = new StringBuilder("DROP TABLE IF EXISTS device");
        db.execSQL(create.toString());

        final StringBuilder execSQL = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS device")
                .append("(")
                .append("zidb TEXT PRIMARY KEY,")
                .append("ts TEXT,")
                .append("dt TEXT,")
                .append("uuidb TEXT,")
                .append("click TEXT")
                .append(")");

        db.execSQL(execSQL.toString());
    }


    /**
     * 加载所有设备
     */
    public List<UserInfo> loadDevices() {
        // Stays empty when the table has no rows.
        ArrayList<UserInfo> allDevices = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from device", null);
        try {
            UserInfo device;
            // Each row becomes a new UserInfo, in the order the query returns them.
            while (cursor.moveToNext()) {

                int columnIndex = cursor.getColumnIndex("zidb");
                String zidb = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("ts");
                String ts = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("dt");
                String dt = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("uuidb");
                String uuidb = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("click");
                String click = cursor.getString(columnIndex);

                device = new UserInfo();
                device.name = zidb;
                // ts is stored as text. For example, the stored text "42" becomes 42L here. Text
                // that is not a number throws, which jumps to the catch and ends the loop.
                device.timestamp = Long.valueOf(ts);
                device.date = dt;
                device.uuid = uuidb;
                // Only the exact text "true" enables the device. "false", which updateDeviceClick
                // writes for newly seen devices, leaves enabled false.
                if (click.equals("true")) {
                    device.enabled = true;
                } else {
                    device.enabled = false;
                }
                allDevices.add(device);
            }
        } catch (Exception e) {
            // The exception is only turned into a string. Devices added before the failing row are
            // still returned.
            String s = ""+e;
        } finally {
            // Runs whether the loop finished or threw, so the cursor is closed on both paths.
            cursor.close();
        }
        return allDevices;
    }


    // Loads one stored device by its zid, or null if none is stored
    UserInfo loadDevice(String zidb){
        // The lookup below binds zidb as a query argument instead of putting it into the SQL text.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from device WHERE zidb=?", new String[]{zidb});
        if (cursor != null){
            try{
                UserInfo device = null;
                String click;
                // zidb is the primary key, so a single moveToNext reads the only possible match.
                // If there is no match, device stays null and null is returned.
                if (cursor.moveToNext()){
                    device = new UserInfo();
                    int columnIndex = cursor.getColumnIndex("zidb");
                    String zid = cursor.getString(columnIndex);

                    columnIndex = cursor.getColumnIndex("ts");
                    String ts = cursor.getString(columnIndex);

                    columnIndex = cursor.getColumnIndex("dt");
                    String dt = cursor.getString(columnIndex);

                    columnIndex = cursor.getColumnIndex("uuidb");
                    String uuidb = cursor.getString(columnIndex);

                    columnIndex = cursor.getColumnIndex("click");
                    click = cursor.getString(columnIndex);

                    device.name = zid;
                    device.timestamp = Long.valueOf(ts);
                    device.date = dt;
                    device.uuid = uuidb;
                    // Unlike loadDevices, this comparison also turns a null click into false
                    // instead of throwing.
                    device.enabled = "true".equals(click);
                }
                // If an exception is thrown above, this close is skipped and the method falls
                // through to return null.
                cursor.close();
                return device;
            }catch (Exception e){}
        }
        return null;
    }

    /**
     * 保存deviceItem
     */
    public void saveDevice(UserInfo device) {
        // Everything, including reading fields of device, is inside the try, so failures are
        // caught here and not passed on to the caller.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("zidb", device.name);
            // Put as a Long into a TEXT column, so SQLite stores it as text, which Long.valueOf
            // parses back on load.
            values.put("ts", Long.valueOf(device.timestamp));
            values.put("dt", device.date);
            values.put("uuidb", device.uuid);
            // A saved device is always marked "true". Callers that want "false" call
            // updateDeviceClick afterwards, as DeviceListCallback does for newly seen devices.
            values.put("click", "true");
            // CONFLICT_REPLACE replaces the whole existing row with the same zidb, so saving a
            // known device again resets its click to "true".
            db.insertWithOnConflict("device", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // The exception is passed with a label to StringOutline.concat.
            StringOutline.concat("deviceDb保存", e);
        }

    }

    /**
     * Changes only the click column of the row whose zidb matches. If no row matches, nothing
     * changes. Loaders treat any value other than "true" as disabled.
     */
    public void updateDeviceClick(String zidb,String click){
           try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("click", click);
            db.update("device", values, "zidb=?", new String[]{zidb});
        } catch (Exception e) {
            StringOutline.concat("remakeError:", e);
        }
    }

}
