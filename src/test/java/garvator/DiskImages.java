package garvator;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Small disk images for the storage tests: a FAT12 volume laid out byte by byte, MBR and GPT
 * partition tables around it, and a file-backed block device to read them through.
 */
public final class DiskImages {
    public static final int SECTOR = 512;
    public static final int FAT_SECTORS = 2048;
    // reserved 1, two FATs of 6 sectors, root directory of 1 sector
    static final int FAT_START = 1, FAT_SIZE = 6, ROOT_START = 13, DATA_START = 14;

    private DiskImages() {
    }

    /** The text of /HELLO.TXT: 700 bytes, so it spans two clusters. */
    public static String helloText() {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 700) {
            sb.append("hello from the usb disk ");
        }
        return sb.substring(0, 700);
    }

    /**
     * FAT12, label USBDISK: /HELLO.TXT (clusters 4-5), /DOCS/ (cluster 2) holding NOTE.TXT
     * (cluster 3), all dated 2024-05-06 12:00:00.
     */
    public static byte[] fat12() {
        ByteBuffer img = ByteBuffer.allocate(FAT_SECTORS * SECTOR).order(ByteOrder.LITTLE_ENDIAN);
        img.put(0, new byte[]{(byte) 0xEB, 0x3C, (byte) 0x90});
        img.put(3, "MSDOS5.0".getBytes(StandardCharsets.US_ASCII));
        img.putShort(11, (short) SECTOR).put(13, (byte) 1).putShort(14, (short) FAT_START).put(16, (byte) 2)
                .putShort(17, (short) 16).putShort(19, (short) FAT_SECTORS).put(21, (byte) 0xF8)
                .putShort(22, (short) FAT_SIZE).putShort(24, (short) 32).putShort(26, (short) 2)
                .put(36, (byte) 0x80).put(38, (byte) 0x29).putInt(39, 0x12345678);
        img.put(43, "USBDISK    ".getBytes(StandardCharsets.US_ASCII));
        img.put(54, "FAT12   ".getBytes(StandardCharsets.US_ASCII));
        img.put(510, (byte) 0x55).put(511, (byte) 0xAA);
        int[] fat = new int[6];
        fat[0] = 0xFF8;
        fat[1] = 0xFFF;
        fat[2] = 0xFFF;
        fat[3] = 0xFFF;
        fat[4] = 5;
        fat[5] = 0xFFF;
        for (int copy = 0; copy < 2; copy++) {
            int base = (FAT_START + copy * FAT_SIZE) * SECTOR;
            for (int n = 0; n < fat.length; n++) {
                int at = base + n * 3 / 2;
                int v = (n % 2 == 0) ? ((img.get(at + 1) & 0xF0) << 8 | fat[n]) : (fat[n] << 4 | (img.get(at) & 0x0F));
                img.put(at, (byte) v).put(at + 1, (byte) (v >> 8));
            }
        }
        byte[] hello = helloText().getBytes(StandardCharsets.US_ASCII);
        byte[] note = "a note in a folder".getBytes(StandardCharsets.US_ASCII);
        int root = ROOT_START * SECTOR;
        entry(img, root, "USBDISK    ", 0x08, 0, 0);
        entry(img, root + 32, "HELLO   TXT", 0x20, 4, hello.length);
        entry(img, root + 64, "DOCS       ", 0x10, 2, 0);
        int docs = cluster(2);
        entry(img, docs, ".          ", 0x10, 2, 0);
        entry(img, docs + 32, "..         ", 0x10, 0, 0);
        entry(img, docs + 64, "NOTE    TXT", 0x20, 3, note.length);
        img.put(cluster(3), note);
        img.put(cluster(4), hello);
        return img.array();
    }

    static int cluster(int n) {
        return (DATA_START + n - 2) * SECTOR;
    }

    static void entry(ByteBuffer img, int at, String name83, int attr, int cluster, int size) {
        img.put(at, name83.getBytes(StandardCharsets.US_ASCII));
        img.put(at + 11, (byte) attr);
        short time = (short) (12 << 11);
        short date = (short) ((2024 - 1980) << 9 | 5 << 5 | 6);
        img.putShort(at + 14, time).putShort(at + 16, date).putShort(at + 18, date);
        img.putShort(at + 22, time).putShort(at + 24, date);
        img.putShort(at + 26, (short) cluster).putInt(at + 28, size);
    }

    /** A 4 MiB NTFS volume labelled NTFSDISK, made by mkntfs, holding /hello.txt (ntfscp). */
    public static byte[] ntfs(String hello) throws IOException, InterruptedException {
        File img = File.createTempFile("ntfs", ".img");
        File txt = File.createTempFile("hello", ".txt");
        img.deleteOnExit();
        txt.deleteOnExit();
        try (RandomAccessFile raf = new RandomAccessFile(img, "rw")) {
            raf.setLength(4 << 20);
        }
        java.nio.file.Files.write(txt.toPath(), hello.getBytes(StandardCharsets.US_ASCII));
        run(sbin("mkntfs"), "-F", "-Q", "-q", "-s", "512", "-L", "NTFSDISK", img.getPath());
        run(sbin("ntfscp"), "-q", img.getPath(), txt.getPath(), "/hello.txt");
        return java.nio.file.Files.readAllBytes(img.toPath());
    }

    /** ntfs-3g's tools live in sbin, which a CI's PATH may lack. */
    static String sbin(String tool) {
        for (String dir : new String[]{"/usr/sbin/", "/sbin/"}) {
            if (new File(dir + tool).canExecute()) {
                return dir + tool;
            }
        }
        return tool;
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", cmd) + ": " + out);
        }
    }

    /** An MBR disk: each volume gets a primary partition of the given type, starting at 64. */
    public static byte[] mbr(int[] types, byte[]... volumes) {
        int lba = 64;
        int total = lba * SECTOR;
        for (byte[] v : volumes) {
            total += v.length;
        }
        ByteBuffer disk = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < volumes.length; i++) {
            int e = 446 + i * 16;
            disk.put(e + 4, (byte) types[i]).putInt(e + 8, lba).putInt(e + 12, volumes[i].length / SECTOR);
            disk.put(lba * SECTOR, volumes[i]);
            lba += volumes[i].length / SECTOR;
        }
        disk.put(510, (byte) 0x55).put(511, (byte) 0xAA);
        return disk.array();
    }

    /**
     * A GPT disk with a protective MBR; each volume gets one 128-byte entry with its type GUID,
     * the first starting at LBA 34.
     */
    public static byte[] gpt(byte[][] typeGuids, byte[]... volumes) {
        int lba = 34;
        int total = lba * SECTOR;
        for (byte[] v : volumes) {
            total += v.length;
        }
        ByteBuffer disk = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        disk.put(446 + 4, (byte) 0xEE).putInt(446 + 8, 1).putInt(446 + 12, total / SECTOR - 1);
        disk.put(510, (byte) 0x55).put(511, (byte) 0xAA);
        int h = SECTOR;
        disk.put(h, "EFI PART".getBytes(StandardCharsets.US_ASCII)).putInt(h + 8, 0x10000).putInt(h + 12, 92)
                .putLong(h + 24, 1).putLong(h + 40, 34).putLong(h + 48, total / SECTOR - 1)
                .putLong(h + 72, 2).putInt(h + 80, volumes.length).putInt(h + 84, 128);
        for (int i = 0; i < volumes.length; i++) {
            int e = 2 * SECTOR + i * 128;
            int blocks = volumes[i].length / SECTOR;
            disk.put(e, typeGuids[i]).putLong(e + 32, lba).putLong(e + 40, lba + blocks - 1);
            disk.put(lba * SECTOR, volumes[i]);
            lba += blocks;
        }
        return disk.array();
    }

    /** The image written to a temp file, as a 512-byte block device. */
    public static FileDevice device(byte[] image) throws IOException {
        File f = File.createTempFile("disk", ".img");
        f.deleteOnExit();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.write(image);
        }
        return new FileDevice(f);
    }

    public static class FileDevice implements BlockDevice {
        public final File file;
        public final FileChannel channel;

        public FileDevice(File file) throws IOException {
            this.file = file;
            this.channel = new RandomAccessFile(file, "rw").getChannel();
        }

        @Override
        public int getBlockSize() {
            return SECTOR;
        }

        @Override
        public void read(long lba, ByteBuffer dst) throws IOException {
            long pos = lba * SECTOR;
            while (dst.hasRemaining()) {
                int n = channel.read(dst, pos);
                if (n < 0) {
                    throw new EOFException("block " + lba + " is past the end");
                }
                pos += n;
            }
        }

        @Override
        public void write(long lba, ByteBuffer src) throws IOException {
            long pos = lba * SECTOR;
            while (src.hasRemaining()) {
                pos += channel.write(src, pos);
            }
        }
    }
}
