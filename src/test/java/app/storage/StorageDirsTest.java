package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The folders files are saved into, by kind, and the move of the old root's files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageDirsTest {
    /** The app\'s folder name, as the code names it. */
    final String ROOT = new FileManager().externalRoot.getName();

    static File publicDir(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    @Test
    public void defaultDirsPutMediaInPublicFoldersAndTheRestUnderDownloads() {
        DefaultStorageDirs dirs = new DefaultStorageDirs();
        File downloads = publicDir(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(new File(publicDir(Environment.DIRECTORY_PICTURES), ROOT + ".photo"), dirs.photoDir);
        assertEquals(new File(publicDir(Environment.DIRECTORY_MOVIES), ROOT + ".video"), dirs.videoDir);
        assertEquals(new File(publicDir(Environment.DIRECTORY_MUSIC), ROOT + ".music"), dirs.musicDir);
        assertEquals(new File(downloads, ROOT + "/app"), dirs.appDir);
        assertEquals(new File(downloads, ROOT + "/document"), dirs.documentDir);
        assertEquals(new File(downloads, ROOT + "/zip"), dirs.zipDir);
        // after Q only the app's own folder and the public media folders are scanned
        assertEquals(new File(downloads, ROOT), dirs.scanRoots.get(0));
        assertEquals(6, dirs.scanRoots.size());

        dirs.getPackageManager();
        assertTrue(dirs.photoDir.isDirectory() && dirs.miscDir.isDirectory() && dirs.folderDir.isDirectory());
    }

    @Test
    public void otherDiskGetsOneAppFolder() throws IOException {
        File root = Files.createTempDirectory("disk").toFile();
        StorageDirs dirs = new StorageDirs(root.getPath());
        assertEquals(new File(root, ROOT + "/photo"), dirs.photoDir);
        assertEquals(new File(root, ROOT + "/music"), dirs.musicDir);
        assertFalse(dirs.appDir.exists());
        dirs.getPackageManager();
        assertTrue(new File(root, ROOT + "/app").isDirectory());
        assertTrue(new File(root, ROOT + "/zip").isDirectory());
    }

    @Test
    public void oldRootPathsAreRedirectedByKind() throws IOException {
        FileManager mover = new FileManager();
        String old = mover.externalRoot.getPath();
        mover.documentPath = old + "/photo";
        mover.musicPath = old + "/music";
        mover.folderPath = old + "/video";
        mover.miscDir = new File("/pub/photo");
        mover.videoDir = new File("/pub/music");
        mover.photoDir = new File("/pub/video");
        assertEquals("/pub/photo/a.jpg", mover.redirectPath(old + "/photo/a.jpg", false));
        assertEquals("/pub/music/b.mp3", mover.redirectPath(old + "/music/b.mp3", false));
        assertEquals("/pub/video/c.mp4", mover.redirectPath(old + "/video/c.mp4", false));
        assertEquals(mover.downloadRoot.getPath() + "/misc/d.txt", mover.redirectPath(old + "/misc/d.txt", false));
        assertEquals("/elsewhere/e.txt", mover.redirectPath("/elsewhere/e.txt", false));

        // with mv, a file already moved to the download root goes on to its public folder;
        // when it cannot be moved the download-root path is kept
        File moved = new File(mover.downloadRoot, "photo/f.jpg");
        moved.getParentFile().mkdirs();
        Files.write(moved.toPath(), new byte[]{1});
        File pub = Files.createTempDirectory("pub").toFile();
        mover.miscDir = pub;
        assertEquals(new File(pub, "f.jpg").getPath(), mover.redirectPath(old + "/photo/f.jpg", true));
        assertTrue(new File(pub, "f.jpg").exists());
        Files.write(moved.toPath(), new byte[]{1});
        mover.miscDir = new File("/no/such/dir");
        assertEquals(moved.getPath(), mover.redirectPath(old + "/photo/f.jpg", true));
    }

    @Test
    public void moveAndCleanupGoOneLevelDeep() throws IOException {
        File src = Files.createTempDirectory("src").toFile();
        File dest = Files.createTempDirectory("dest").toFile();
        new File(src, "album/deeper").mkdirs();
        Files.write(new File(src, "top.jpg").toPath(), new byte[]{1});
        Files.write(new File(src, "album/in.jpg").toPath(), new byte[]{1});
        Files.write(new File(src, "album/deeper/deep.jpg").toPath(), new byte[]{1});
        FileManager mover = new FileManager();
        mover.moveMedia(src, dest);
        assertTrue(new File(dest, "top.jpg").exists());
        assertTrue(new File(dest, "album/in.jpg").exists());
        assertTrue(new File(src, "album/deeper/deep.jpg").exists());

        Files.write(new File(src, "album/deeper/part.dm").toPath(), new byte[]{1});
        Files.write(new File(src, "keep.txt").toPath(), new byte[]{1});
        mover.deleteDmFiles(src);
        assertFalse(new File(src, "album/deeper/part.dm").exists());
        assertTrue(new File(src, "keep.txt").exists());
        assertTrue(new File(src, "album/deeper").isDirectory());
    }
}
