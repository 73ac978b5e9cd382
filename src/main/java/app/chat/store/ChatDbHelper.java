package app.chat.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.event.job.AppHelper;
import com.zenbezo.minishare.manager.im.msg.ImMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat database: conversation_list (one row a conversation), chat (one row a message, its
 * JSON in msg; direct 0 received, 1 sent) and unreadcount.
 */
public class ChatDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;

    public ChatDbHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS conversation_list (username TEXT PRIMARY KEY, "
                + "conversation_type INTEGER, conversation_isclick TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, "
                + "msg TEXT, userid TEXT, chattype INTEGER, conid TEXT, status INTEGER, direct INTEGER, "
                + "messagetype INTEGER, msgtime INTEGER, isread INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS unreadcount (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type INTEGER, count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the conversation (not clicked yet) unless it is there already. */
    public void insertConversation(String conversationId, int type) {
        ContentValues values = new ContentValues();
        values.put("username", conversationId);
        values.put("conversation_type", type);
        values.put("conversation_isclick", "false");
        getWritableDatabase().insertWithOnConflict("conversation_list", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Stores one message of the conversation. */
    public void insertMessage(String conversationId, ImMessage message) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("msg_id", message.msgId);
        values.put("msg", AppHelper.imMessageToJson(message).toString());
        values.put("userid", message.chatType == 2 || message.direction == 2 ? message.from : message.to);
        values.put("chattype", message.chatType);
        values.put("conid", conversationId);
        values.put("status", message.status.ordinal());
        values.put("direct", message.direction == 2 ? 0 : 1);
        values.put("messagetype", message.type);
        values.put("msgtime", message.time);
        values.put("isread", message.direction == 2 ? 0 : 1);
        getWritableDatabase().insert("chat", null, values);
    }

    /**
     * Up to limit messages of the conversation older (before) or newer than time, oldest first.
     */
    public List<ImMessage> queryMessages(long time, String conversationId, int limit, boolean before) {
        List<ImMessage> messages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM chat WHERE conid = ? AND msgtime "
                        + (before ? "<" : ">") + " ? ORDER BY msgtime " + (before ? "DESC" : "ASC") + " LIMIT ?",
                new String[]{conversationId, String.valueOf(time), String.valueOf(limit)});
        try {
            while (cursor.moveToNext()) {
                ImMessage message = readMessage(cursor);
                if (message != null) {
                    messages.add(message);
                }
            }
        } finally {
            cursor.close();
        }
        if (before) {
            Collections.reverse(messages);
        }
        return messages;
    }

    /** The message of the row, or null when its JSON does not parse. */
    public static ImMessage readMessage(Cursor cursor) {
        try {
            int direct = cursor.getInt(cursor.getColumnIndexOrThrow("direct"));
            ImMessage message = AppHelper.jsonToImMessage(
                    new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("msg"))), direct == 0);
            if (message == null) {
                return null;
            }
            String conversationId = cursor.getString(cursor.getColumnIndexOrThrow("conid"));
            String userId = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
            message.chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chattype"));
            if (message.chatType == 2) {
                message.to = conversationId;
                message.setFrom(userId);
            } else if (message.direction == 1) {
                message.to = userId;
            } else {
                message.setFrom(userId);
            }
            message.msgId = cursor.getString(cursor.getColumnIndexOrThrow("msg_id"));
            message.time = cursor.getLong(cursor.getColumnIndexOrThrow("msgtime"));
            message.status = ImMessage.Status.values()[cursor.getInt(cursor.getColumnIndexOrThrow("status"))];
            return message;
        } catch (JSONException e) {
            return null;
        }
    }
}
