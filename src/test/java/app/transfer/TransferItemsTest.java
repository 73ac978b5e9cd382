package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.transfer.media.TransferItems;

import com.brivanix.transfer.api.DmPushMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the user picked to send becomes the item offered to the peer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferItemsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A file, a folder and an installed app, each as the hosting service offers it. */
    @Test
    public void itemsForFilesFoldersAndApps() throws Exception {
        File dir = Files.createTempDirectory("pics").toFile();
        File photo = new File(dir, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[1234]);
        }
        TransferItems.TransferItem file = TransferItems.createItem(context, new DmPushMessage("file", photo.getPath(), null));
        assertEquals("file", file.type);
        assertEquals(1234, file.size);
        assertEquals("a.jpg", file.getDisplayName());

        TransferItems.TransferItem folder = TransferItems.createItem(context, new DmPushMessage("folder", dir.getPath(), "Holiday"));
        assertEquals("dir", folder.category);
        assertEquals("Holiday", folder.name);
        assertEquals(-1, folder.size);

        TransferItems.TransferItem app = TransferItems.createItem(context,
                new DmPushMessage("app", context.getPackageName(), null, "MiniShare.apk"));
        assertEquals(context.getPackageName(), app.packageName);
        assertEquals("MiniShare.apk", app.name);
        assertEquals("app", app.type);
    }

    @Test
    public void virtualAndRejectedItems() {
        TransferItems.TransferItem card = TransferItems.createItem(context,
                new DmPushMessage("vfile", "BEGIN:VCARD", null, "amy.vcf"));
        assertTrue(card.virtual && TransferItems.isVirtualPath(card.path));
        assertEquals(11, card.size);
        assertNull(TransferItems.createItem(context, new DmPushMessage("file", "/no/such/file", null)));
        assertNull(TransferItems.createItem(context, new DmPushMessage("app", "no.such.app", null)));
        assertNull(TransferItems.createItem(context, new DmPushMessage("weird", "x", null)));
    }
}
