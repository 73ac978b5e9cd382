package app.chat.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.boot.AppContext;

/**
 * The link preview cards of chat and moments messages, in table card, keyed by message id.
 */
public class CardDao {
    public static CardDao instance;
    public final SQLiteOpenHelper dbHelper;

    public CardDao(Context context) {
        dbHelper = new SQLiteOpenHelper(context, "card.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS card (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, "
                        + "url TEXT, title TEXT, description TEXT, image TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized CardDao getInstance() {
        if (instance == null) {
            instance = new CardDao(AppContext.app);
        }
        return instance;
    }

    public CardRecord findByMid(String mid) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM card WHERE mid = ?", new String[]{mid});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CardRecord card = new CardRecord();
            card.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            card.mid = cursor.getString(cursor.getColumnIndexOrThrow("mid"));
            card.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            card.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            card.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            card.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            return card;
        } finally {
            cursor.close();
        }
    }

    public void insert(CardRecord card) {
        ContentValues values = new ContentValues();
        values.put("mid", card.mid);
        values.put("url", card.url);
        values.put("title", card.title);
        values.put("description", card.description);
        values.put("image", card.image);
        card.id = dbHelper.getWritableDatabase().insert("card", null, values);
    }
}
