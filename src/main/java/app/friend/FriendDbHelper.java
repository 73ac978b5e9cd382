/*
 * SQLite helper for the friend table at schema version 2. onCreate builds the current table, and
 * onUpgrade applies numbered migrations one after another. loadFriends maps every row to a Friend,
 * parsing the stored profile JSON when it is not empty. FriendManager owns the single instance and
 * writes rows itself, so the column names here must match the ones it uses.
 */
package app.friend;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import user.account.UserProfile;

public class FriendDbHelper extends SQLiteOpenHelper {

    /**
     * Set to 0 in the static initializer.
     */
    public static final int DEFAULT_FLAGS;

    public FriendDbHelper(@Nullable Context context,@Nullable String name) {
        // Version 2 makes SQLiteOpenHelper call onUpgrade for databases created at version 1.
        super(context,name,null,2);
    }

    /**
     * {@link SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs each step from oldVersion+1 up to newVersion once, in order. Going from 1 to 2 runs
        // only case 2. A new version needs a new case here and a higher number in the constructor.
        if (newVersion > 1){
            for (int version = oldVersion + 1;version<=newVersion;version++){
                switch (version){
                    case 2://ddl add colum remarkname
                        // A failing ALTER, for example when the column already exists, is caught
                        // so the remaining steps still run.
                        try{
                            db.execSQL("ALTER TABLE friend ADD COLUMN remakename TEXT");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Ensures the new table has exactly the columns below, including remakename, so onUpgrade
        // is not needed for fresh databases.
        StringBuilder create = new StringBuilder("DROP TABLE IF EXISTS friend");
        db.execSQL(create.toString());

        final StringBuilder execSQL = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS friend")
                .append("(")
                .append("userid TEXT PRIMARY KEY,")
                .append("nickname TEXT,")
                .append("remakename TEXT,")
                .append("profile TEXT")
                .append(")");

        db.execSQL(execSQL.toString());
    }

    /**
     * The version field is not stored, so it stays 0 on loaded friends.
     */
    public List<Friend> loadFriends() {
        ArrayList<Friend> allFriends = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from friend", null);
        try {
            Friend friend;
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("userid");
                String userId = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("nickname");
                String nickname = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("remakename");
                String remarkname = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("profile");
                String profile = cursor.getString(columnIndex);

                friend = new Friend();
                friend.userId = userId;
                friend.nickName = nickname;
                friend.remarkName = remarkname;

                // addFriend stores "{}", which is not empty, so such rows get a UserProfile built
                // from an empty JSON object.
                if (!TextUtils.isEmpty(profile)){
                    JSONObject jsonObject = new JSONObject(profile);
                    friend.profile = new UserProfile(jsonObject);
                }
                allFriends.add(friend);
            }
        } catch (Exception e) {
            String s = ""+e;
        } finally {
            // Runs on both paths, so the cursor is closed.
            cursor.close();
        }
        return allFriends;
    }

    static {
        DEFAULT_FLAGS = 0;
    }
}
