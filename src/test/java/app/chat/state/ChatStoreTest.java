package app.chat.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The group chat's message store and its messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatStoreTest {

    @Test
    public void groupMessagesAddUpAfterThePlaceholderAndClearBackToIt() {
        ChatStore store = ChatStore.INSTANCE;
        store.clear();
        ChatMessage text = new ChatMessage(0, 0, "hello", "ann", "dev1", 1, "id1", "mac1");
        store.addMessage(text);

        List<ChatMessage> list = store.getMessages().getValue();
        assertEquals(2, list.size());
        assertSame(store.getPlaceholder(), list.get(0));
        assertSame(text, list.get(1));
        assertFalse(store.getShowEmpty().getValue());

        store.addMessage(new ChatMessage(0, 0, "joined", "bob", "dev2", 0, "id2", "mac2"));
        assertTrue(store.getShowEmpty().getValue());

        store.clear();
        assertEquals(1, store.getMessages().getValue().size());
        assertFalse(store.getShowEmpty().getValue());
    }

    @Test
    public void fileMessagesCarryPathThumbAndTitleTextMessagesNone() throws Exception {
        String content = new JSONObject().put("path", "/sdcard/Download/title").put("title", "song.mp3")
                .put("thumb", "/thumbs/1.png").toString();
        ChatMessage file = new ChatMessage(3, 0, content, "ann", "dev1", 1, "", "");
        assertEquals("/sdcard/Download/song.mp3", file.getPath());
        assertEquals("/thumbs/1.png", file.getThumb());
        assertEquals("song.mp3", file.getTitle());

        JSONObject json = new JSONObject(file.toJson());
        assertEquals("dev1", json.getString("device"));
        assertEquals(3, json.getInt("type"));

        ChatMessage text = new ChatMessage(0, 0, "hi", "ann", "dev1", 1, "", "");
        assertNull(text.getPath());
        assertNull(text.getTitle());
    }
}
