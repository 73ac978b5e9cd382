package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.file2.FileUtils2;

import com.brivanix.transfer.storage.DmDocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The file helpers that transfers rest on: sizes, types, paths and deleting a sent bundle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferFileHelpersTest {

    private static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** A folder picked for sending: its size, its type and the size text shown while it moves. */
    @Test
    public void describesAFolderToSend() throws Exception {
        File dir = Files.createTempDirectory("send").toFile();
        write(new File(dir, "a.jpg"), 1000);
        write(new File(dir, "sub/b.mp3"), 2048);
        assertEquals(3048, FileUtils2.getFileSize(dir));
        assertEquals(7, FileUtils2.getFileType(dir));
        assertEquals("2 KB", FileUtils2.formatSizeShort(2048));
        assertTrue(FileUtils2.deleteFile(dir, false));
        assertFalse(dir.exists());
    }

    /** Each extension maps to the type code that the record list and save folders branch on. */
    @Test
    public void typesByName() {
        assertEquals(1, FileUtils2.getFileTypeByName("x.PNG"));
        assertEquals(2, FileUtils2.getFileTypeByName("song.mp3"));
        assertEquals(3, FileUtils2.getFileTypeByName("clip.mp4"));
        assertEquals(4, FileUtils2.getFileTypeByName("app.apk"));
        assertEquals(5, FileUtils2.getFileTypeByName("photos.zip"));
        assertEquals(6, FileUtils2.getFileTypeByName("a.pdf"));
        assertEquals(0, FileUtils2.getFileTypeByName("noext"));
    }

    @Test
    public void sizeTextAndPaths() {
        assertEquals("512 B", FileUtils2.formatSizeShort(512));
        assertEquals("1.5 MB", FileUtils2.formatSizeShort(1536 * 1024));
        File doc = FileUtils2.toFile("content://com.android.externalstorage.documents/document/primary%3Aa.txt");
        assertTrue(doc instanceof DmDocumentFile);
        assertEquals(Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aa.txt"),
                ((DmDocumentFile) doc).uri);
        assertEquals("/sdcard/a.txt", FileUtils2.toFile("/sdcard/a.txt").getPath());
    }
}
