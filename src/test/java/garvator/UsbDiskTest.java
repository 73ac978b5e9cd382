package garvator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivanix.fs.UsbFile;
import com.brivanix.fs.jni.FATFS;
import com.brivanix.fs.partition.mbr.MasterBootRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fs.probe.FsDetector;
import fs.probe.FsRegistry;
import fs.probe.PartitionInfo;
import partition.gpt.GptTypeGuids;

/** Partition tables, file system detection and FAT reading on disk images. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UsbDiskTest {

    static MasterBootRecord probe(byte[] disk) throws IOException {
        return (MasterBootRecord) FsRegistry.factories.get(0).probe(DiskImages.device(disk));
    }

    static List<String> names(FsDirectory dir) throws IOException {
        List<String> names = new ArrayList<>();
        try (FsDirectory.DirectoryListing listing = dir.list()) {
            for (FsNode node : listing) {
                names.add(node.getPath() + (node.isFile() ? "" : "/"));
            }
        }
        Collections.sort(names);
        return names;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[300];
        for (int n; (n = in.read(buf, 0, buf.length)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("US-ASCII");
    }

    @Test
    public void mbrPartitionIsFoundAndItsFatFilesAreListedAndRead() throws IOException {
        byte[] disk = DiskImages.mbr(new int[]{0x01}, DiskImages.fat12());
        BlockDevice device = DiskImages.device(disk);
        MasterBootRecord mbr = (MasterBootRecord) FsRegistry.factories.get(0).probe(device);
        assertEquals(1, mbr.partitions.size());
        assertEquals(64, mbr.partitions.get(0).startOffset);

        FsDetector detected = FsDetector.detect(mbr.partitions.get(0), device);
        FileSystem fs = detected.fileSystem;
        assertTrue(fs instanceof FATFS);
        assertEquals("USBDISK", fs.getLabel());
        assertEquals(List.of("/DOCS/", "/HELLO.TXT"), names(fs.getRoot().asDirectory()));
        assertEquals(List.of("/DOCS/NOTE.TXT"), names(fs.getChild("/DOCS").asDirectory()));

        UsbFile hello = fs.getChild("/HELLO.TXT").asUsbFile();
        assertEquals(700, hello.getSize());
        assertEquals(DiskImages.helloText(), readAll(hello.openInputStream()));
        assertEquals("a note in a folder", readAll(fs.getChild("/DOCS/NOTE.TXT").asUsbFile().openInputStream()));
    }

    @Test
    public void ntfsPartitionIsDetectedAfterFatFailsAndItsFilesAreReadAndWritten() throws Exception {
        byte[] disk = DiskImages.mbr(new int[]{0x07}, DiskImages.ntfs("hello ntfs"));
        BlockDevice device = DiskImages.device(disk);
        MasterBootRecord mbr = (MasterBootRecord) FsRegistry.factories.get(0).probe(device);
        FileSystem fs = FsDetector.detect(mbr.partitions.get(0), device).fileSystem;
        assertTrue(fs instanceof com.brivanix.fs.jni.NTFS);
        assertEquals("NTFSDISK", fs.getLabel());
        assertEquals(List.of("/hello.txt"), names(fs.getRoot().asDirectory()));
        UsbFile hello = fs.getChild("/hello.txt").asUsbFile();
        assertEquals(10, hello.getSize());
        assertEquals("hello ntfs", readAll(hello.openInputStream()));

        // written through libntfs-3g: a folder, a new file, a rename and a delete, then read back
        FsDirectory docs = fs.getRoot().asDirectory().openDir("docs");
        try (java.io.OutputStream out = docs.openFile("new.txt").openOutputStream(false)) {
            out.write("written on the usb disk".getBytes(StandardCharsets.US_ASCII));
        }
        fs.getChild("/docs/new.txt").asUsbFile().rename("/docs/kept.txt");
        hello.delete();
        assertEquals(List.of("/docs/"), names(fs.getRoot().asDirectory()));
        assertEquals(List.of("/docs/kept.txt"), names(fs.getChild("/docs").asDirectory()));
        fs.setReadOnly(true);
        fs = FsDetector.detect(mbr.partitions.get(0), device).fileSystem;
        assertEquals("written on the usb disk", readAll(fs.getChild("/docs/kept.txt").asUsbFile().openInputStream()));
        assertFalse(fs.getChild("/hello.txt").exists());
    }

    @Test
    public void gptBasicDataPartitionIsFound() throws IOException {
        byte[] other = new byte[16];
        other[0] = 1;
        byte[] disk = DiskImages.gpt(new byte[][]{other, GptTypeGuids.typeGuidA},
                new byte[8 * DiskImages.SECTOR], DiskImages.fat12());
        MasterBootRecord table = probe(disk);
        // the entry of another type is left out
        assertEquals(1, table.partitions.size());
        assertEquals(34 + 8, table.partitions.get(0).startOffset);
        FsDetector detected = FsDetector.detect(table.partitions.get(0), DiskImages.device(disk));
        assertEquals("USBDISK", detected.fileSystem.getLabel());
    }

    @Test
    public void partitionTableRules() throws IOException {
        // no boot signature: not a partition table
        byte[] blank = new byte[4 * DiskImages.SECTOR];
        assertNull(FsRegistry.factories.get(0).probe(DiskImages.device(blank)));

        // extended partitions are skipped; an unknown type is still listed
        byte[] disk = DiskImages.mbr(new int[]{0x05, 0x83, 0x0c}, new byte[DiskImages.SECTOR],
                new byte[2 * DiskImages.SECTOR], new byte[DiskImages.SECTOR]);
        MasterBootRecord mbr = probe(disk);
        assertEquals(2, mbr.partitions.size());
        assertEquals(65, mbr.partitions.get(0).startOffset);
        assertEquals(67, mbr.partitions.get(1).startOffset);

        // a GPT whose entries are smaller than 128 bytes gives no partitions
        disk = DiskImages.gpt(new byte[][]{GptTypeGuids.typeGuidB}, DiskImages.fat12());
        disk[DiskImages.SECTOR + 84] = 64;
        assertEquals(0, probe(disk).partitions.size());
    }

    @Test
    public void partitionWithoutFileSystemIsNotDetected() throws IOException {
        byte[] disk = DiskImages.mbr(new int[]{0x0b}, new byte[64 * DiskImages.SECTOR]);
        assertNull(FsDetector.detect(new PartitionInfo(2, 64, 64), DiskImages.device(disk)));
    }

    @Test
    public void fatNodesReportKindsAndRefuseWhatTheyCannotDo() throws IOException {
        byte[] disk = DiskImages.mbr(new int[]{0x01}, DiskImages.fat12());
        FileSystem fs = FsDetector.detect(new PartitionInfo(0, 64, 2048), DiskImages.device(disk)).fileSystem;
        FsNode docs = fs.getChild("/DOCS");
        assertTrue(docs.exists());
        assertFalse(docs.isFile());
        assertTrue(fs.getChild("/HELLO.TXT").isFile());
        assertFalse(fs.getChild("/MISSING.TXT").exists());
        assertEquals("/DOCS", fs.getChild("/DOCS/NOTE.TXT").getParent().getPath());
        // FAT keeps local time; the day survives any zone
        assertTrue(fs.getChild("/HELLO.TXT").asUsbFile().getModified().getTime() > 1714000000000L);
        try {
            fs.getChild("/MISSING.TXT").asUsbFile().openInputStream();
            fail();
        } catch (FileNotFoundException expected) {
        }

        // reading at an offset and past the end
        UsbFile hello = fs.getChild("/HELLO.TXT").asUsbFile();
        app.fileio.FileAccess access = hello.openAccess(UsbFile.AccessMode.Read);
        byte[] buf = new byte[10];
        access.seek(690);
        assertEquals(10, access.read(buf, 0, 10));
        assertArrayEquals(DiskImages.helloText().substring(690).getBytes(StandardCharsets.US_ASCII), buf);
        assertEquals(-1, access.read(buf, 0, 10));
        access.close();

        // the volume is read-only through this library: changes fail with an IOException
        try {
            hello.openOutputStream(false);
            fail();
        } catch (IOException expected) {
        }
    }
}
