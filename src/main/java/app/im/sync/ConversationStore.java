package app.im.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import app.chat.store.ChatConversation;

import com.zenbezo.minishare.manager.im.msg.ImMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class ConversationStore {
    /**
     * Conversation order: those with a last message come before those without, a type 4
     * conversation goes to the top, and the rest are ordered newest last message first.
     */
    public static Comparator conversationComparator;
    static {
        Comparator conversationComparator2= new Comparator<ChatConversation>() {
            @Override
            public int compare(ChatConversation conversation1, ChatConversation conversation2) {
                int result = 0;
                ImMessage message2 = conversation2.getLastMessage(false);
                ImMessage message1 = conversation1.getLastMessage(false);
                //无信息，不置顶
                if (message1 == null && message2 == null) {
                    // Two conversations without messages compare equal, so neither is moved ahead
                    // of the other.
                    return result;
                } else if (message1 == null) {
                    result = 1;
                } else if (message2 == null) {
                    result = -1;
                } else {
                    // The type check runs only when both sides have a last message; an empty type
                    // 4 conversation still sinks below ones with messages.
                    if (conversation1.type == 4) {
                        result = -1;
                    } else if (conversation2.type == 4) {
                        result = 1;
                    } else {
                        // Example: last messages at times 2000 and 1500 give -1, so the 2000
                        // conversation comes first; equal times return 0.
                        if (message1.time == message2.time) {
                            return result;
                        } else if (message1.time > message2.time) {
                            result = -1;
                        } else {
                            result = 1;
                        }
                    }
                }
                return result;
            }
        };
        conversationComparator = conversationComparator2;
    }

    /**
     * Loads conversations whose type matches either argument and returns them in
     * conversationComparator order.
     */
    public static List<ChatConversation> loadConversations(int type1, int type3) {
        List<ChatConversation> myList = new ArrayList<>();
        SQLiteOpenHelper dbHelper = MessageStore.getInstance().dbHelper;
        Objects.requireNonNull(dbHelper);
        ArrayList datas = new ArrayList<>();
        Cursor cursor = dbHelper.getWritableDatabase()
                .rawQuery("select * from conversation_list WHERE conversation_type=? or conversation_type=?",
                        new String[]{String.valueOf(type1), String.valueOf(type3)});
        try {
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex("username"));
                int type = cursor.getInt(cursor.getColumnIndex("conversation_type"));
                // The click flag is stored as text; only the exact string "true" counts as
                // clicked, and null or anything else counts as not clicked.
                String isClick = cursor.getString(cursor.getColumnIndex("conversation_isclick"));
                datas.add(isClick != null && isClick.equals("true") ? new ChatConversation(username, type, true)
                        : new ChatConversation(username, type, false));
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws;
            // rows read before the failure are kept.
            cursor.close();
        }
        if(datas.size()>0)
        {
            Iterator it = datas.iterator();
            while (it.hasNext()) {
                ChatConversation conv = (ChatConversation) it.next();
                // Loads each conversation's messages to check whether it has any.
                int size = conv.loadMessages(false).size();
                if (size > 0) {
                    myList.add(conv);
                }
            }
        }
        try {
            // A comparator failure is logged rather than thrown, and the list is still returned.
            Collections.sort(datas, conversationComparator);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return datas;

    }
    /**
     * Sums unread counts across every row of conversation_list, whatever its type; an empty table
     * gives 0.
     */
    public static int countUnread() {
        int unreadCount = 0;
        SQLiteOpenHelper dbHelper = MessageStore.getInstance().dbHelper;
        Objects.requireNonNull(dbHelper);
        ArrayList datas = new ArrayList<>();
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from conversation_list", null);
        try {
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex("username"));
                int type = cursor.getInt(cursor.getColumnIndex("conversation_type"));
                String isClick = cursor.getString(cursor.getColumnIndex("conversation_isclick"));
                datas.add(isClick != null && isClick.equals("true") ? new ChatConversation(username, type, true)
                        : new ChatConversation(username, type, false));
            }
        } catch (Exception e) {
            // A read failure stops the scan, but the rows already read are still counted.
            e.toString();
        } finally {
            cursor.close();
        }
        if(datas.size()>0)
        {
            Iterator it = datas.iterator();
            while (it.hasNext()) {
                ChatConversation conv = (ChatConversation) it.next();
                unreadCount += conv.queryUnreadCount();
            }
        }
        return unreadCount;
    }

}
