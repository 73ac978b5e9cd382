/* Stand-in for the app's native "ntfs-3g" library: a JNI shim that hands NTFS on to Debian's libntfs-3g, reading and writing the volume through the Java block device. */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <ntfs-3g/types.h>
#include <ntfs-3g/device.h>
#include <ntfs-3g/volume.h>
#include <ntfs-3g/inode.h>
#include <ntfs-3g/attrib.h>
#include <ntfs-3g/dir.h>
#include <ntfs-3g/unistr.h>
#include <ntfs-3g/ntfstime.h>

static __thread JNIEnv *cur_env;

typedef struct {
    jobject device;        /* global ref to the garvator.BlockDevice */
    jint block_size;
    jlong blkskip;
    s64 pos;               /* for the seek/read/write operations */
} Dev;

typedef struct {
    ntfs_inode *ni;
    ntfs_attr *na;
} File;

/* whole blocks [lba, lba+count) of the partition from or into buf; 0 on success */
static int blocks(Dev *d, jlong lba, void *buf, jlong count, int write) {
    JNIEnv *env = cur_env;
    jobject bb = (*env)->NewDirectByteBuffer(env, buf, count * d->block_size);
    jclass cls = (*env)->GetObjectClass(env, d->device);
    jmethodID m = (*env)->GetMethodID(env, cls, write ? "write" : "read", "(JLjava/nio/ByteBuffer;)V");
    (*env)->CallVoidMethod(env, d->device, m, d->blkskip + lba, bb);
    (*env)->DeleteLocalRef(env, bb);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return 0;
}

/* bytes [off, off+count) through whole blocks; a write reads the blocks first that it only partly covers */
static s64 dev_io(Dev *d, void *buf, s64 count, s64 off, int write) {
    s64 bs = d->block_size, first = off / bs, last = (off + count + bs - 1) / bs;
    char *tmp = malloc((last - first) * bs);
    if (tmp == NULL) { errno = ENOMEM; return -1; }
    int partial = off % bs != 0 || (off + count) % bs != 0;
    if ((!write || partial) && blocks(d, first, tmp, last - first, 0) != 0) {
        free(tmp);
        errno = EIO;
        return -1;
    }
    if (write) {
        memcpy(tmp + (off - first * bs), buf, count);
        if (blocks(d, first, tmp, last - first, 1) != 0) { free(tmp); errno = EIO; return -1; }
    } else {
        memcpy(buf, tmp + (off - first * bs), count);
    }
    free(tmp);
    return count;
}

static int d_open(struct ntfs_device *dev, int flags) { NDevSetOpen(dev); return 0; }
static int d_close(struct ntfs_device *dev) { NDevClearOpen(dev); return 0; }
static s64 d_seek(struct ntfs_device *dev, s64 offset, int whence) {
    Dev *d = dev->d_private;
    if (whence == SEEK_SET) d->pos = offset;
    else if (whence == SEEK_CUR) d->pos += offset;
    else { errno = EINVAL; return -1; }
    return d->pos;
}
static s64 d_pread(struct ntfs_device *dev, void *buf, s64 count, s64 offset) { return dev_io(dev->d_private, buf, count, offset, 0); }
static s64 d_pwrite(struct ntfs_device *dev, const void *buf, s64 count, s64 offset) {
    NDevSetDirty(dev);
    return dev_io(dev->d_private, (void *) buf, count, offset, 1);
}
static s64 d_read(struct ntfs_device *dev, void *buf, s64 count) {
    Dev *d = dev->d_private;
    s64 n = d_pread(dev, buf, count, d->pos);
    if (n > 0) d->pos += n;
    return n;
}
static s64 d_write(struct ntfs_device *dev, const void *buf, s64 count) {
    Dev *d = dev->d_private;
    s64 n = d_pwrite(dev, buf, count, d->pos);
    if (n > 0) d->pos += n;
    return n;
}
static int d_sync(struct ntfs_device *dev) { return 0; }
static int d_stat(struct ntfs_device *dev, struct stat *buf) { errno = EOPNOTSUPP; return -1; }
static int d_ioctl(struct ntfs_device *dev, unsigned long request, void *argp) { errno = EOPNOTSUPP; return -1; }

static struct ntfs_device_operations dev_ops = {
    d_open, d_close, d_seek, d_read, d_write, d_pread, d_pwrite, d_sync, d_stat, d_ioctl
};

static ntfs_volume *vol_of(JNIEnv *env, jobject self) {
    cur_env = env;
    jclass cls = (*env)->GetObjectClass(env, self);
    return (ntfs_volume *) (intptr_t) (*env)->GetLongField(env, self, (*env)->GetFieldID(env, cls, "handle", "J"));
}

static char *utf(JNIEnv *env, jstring s) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

/* splits path into its parent folder's inode and its last name (UTF-16); NULL if the parent is missing */
static ntfs_inode *parent_of(ntfs_volume *vol, const char *path, ntfschar **uname, int *ulen) {
    char *dir = strdup(path);
    char *slash = strrchr(dir, '/');
    const char *name = slash ? path + (slash - dir) + 1 : path;
    if (slash) slash[slash == dir ? 1 : 0] = 0;
    *uname = NULL;
    *ulen = ntfs_mbstoucs(name, uname);
    ntfs_inode *dir_ni = *ulen > 0 ? ntfs_pathname_to_inode(vol, NULL, slash ? dir : "/") : NULL;
    free(dir);
    return dir_ni;
}

/* the file or folder at path is made, from the calls of the Java side: 0 or -errno */
static jint make(JNIEnv *env, jobject self, jstring jpath, mode_t type) {
    ntfs_volume *vol = vol_of(env, self);
    char *path = utf(env, jpath);
    ntfschar *uname;
    int ulen;
    ntfs_inode *dir_ni = parent_of(vol, path, &uname, &ulen);
    jint res = 0;
    if (dir_ni == NULL) {
        res = -errno;
    } else {
        ntfs_inode *ni = ntfs_create(dir_ni, const_cpu_to_le32(0), uname, ulen, type);
        if (ni == NULL) res = -errno;
        else ntfs_inode_close_in_dir(ni, dir_ni);
        ntfs_inode_close(dir_ni);
    }
    free(uname);
    free(path);
    return res;
}

static jint remove_path(ntfs_volume *vol, const char *path) {
    ntfschar *uname;
    int ulen;
    ntfs_inode *dir_ni = parent_of(vol, path, &uname, &ulen);
    jint res = 0;
    ntfs_inode *ni = dir_ni ? ntfs_pathname_to_inode(vol, NULL, path) : NULL;
    if (ni == NULL) {
        res = -errno;
        if (dir_ni) ntfs_inode_close(dir_ni);
    } else if (ntfs_delete(vol, path, ni, dir_ni, uname, ulen)) {
        /* ntfs_delete closes both inodes */
        res = -errno;
    }
    free(uname);
    return res;
}

#define NTFS(name) Java_com_brivanix_fs_jni_NTFS_##name

JNIEXPORT jlong JNICALL NTFS(openFS)(JNIEnv *env, jobject self) {
    cur_env = env;
    jclass cls = (*env)->GetObjectClass(env, self);
    jobject io = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, cls, "device", "Lcom/brivanix/fs/BlockFSDeviceIO;"));
    if (io == NULL) return 0;
    jclass iocls = (*env)->GetObjectClass(env, io);
    Dev *d = calloc(1, sizeof(Dev));
    d->block_size = (*env)->GetIntField(env, io, (*env)->GetFieldID(env, iocls, "blockSize", "I"));
    d->blkskip = (*env)->GetLongField(env, io, (*env)->GetFieldID(env, iocls, "blkskip", "J"));
    if (d->block_size <= 0) { free(d); return 0; }
    d->device = (*env)->NewGlobalRef(env, (*env)->GetObjectField(env, io, (*env)->GetFieldID(env, iocls, "device", "Lgarvator/BlockDevice;")));
    struct ntfs_device *dev = ntfs_device_alloc("usb", 0, &dev_ops, d);
    ntfs_volume *vol = dev ? ntfs_device_mount(dev, NTFS_MNT_NONE) : NULL;
    if (vol == NULL) {
        if (dev) ntfs_device_free(dev);
        (*env)->DeleteGlobalRef(env, d->device);
        free(d);
        return 0;
    }
    return (jlong) (intptr_t) vol;
}

JNIEXPORT void JNICALL NTFS(closeFS)(JNIEnv *env, jobject self) {
    ntfs_volume *vol = vol_of(env, self);
    if (vol == NULL) return;
    Dev *d = vol->dev->d_private;
    ntfs_umount(vol, FALSE);
    (*env)->DeleteGlobalRef(env, d->device);
    free(d);
}

JNIEXPORT jstring JNICALL NTFS(getVolumeLabel)(JNIEnv *env, jobject self) {
    ntfs_volume *vol = vol_of(env, self);
    return (*env)->NewStringUTF(env, vol->vol_name ? vol->vol_name : "");
}

JNIEXPORT jint JNICALL NTFS(getAttr)(JNIEnv *env, jobject self, jobject stat, jstring jpath) {
    ntfs_volume *vol = vol_of(env, self);
    char *path = utf(env, jpath);
    ntfs_inode *ni = ntfs_pathname_to_inode(vol, NULL, path);
    if (ni == NULL) { free(path); return -errno; }
    int dir = (ni->mrec->flags & MFT_RECORD_IS_DIRECTORY) != 0;
    s64 size = 0;
    if (!dir) {
        ntfs_attr *na = ntfs_attr_open(ni, AT_DATA, AT_UNNAMED, 0);
        if (na) { size = na->data_size; ntfs_attr_close(na); }
    }
    const char *slash = strrchr(path, '/');
    jclass cls = (*env)->GetObjectClass(env, stat);
    (*env)->SetObjectField(env, stat, (*env)->GetFieldID(env, cls, "name", "Ljava/lang/String;"), (*env)->NewStringUTF(env, slash ? slash + 1 : path));
    (*env)->SetBooleanField(env, stat, (*env)->GetFieldID(env, cls, "isDir", "Z"), dir);
    (*env)->SetLongField(env, stat, (*env)->GetFieldID(env, cls, "size", "J"), size);
    (*env)->SetLongField(env, stat, (*env)->GetFieldID(env, cls, "mtime", "J"), ntfs2timespec(ni->last_data_change_time).tv_sec);
    ntfs_inode_close(ni);
    free(path);
    return 0;
}

JNIEXPORT jlong JNICALL NTFS(getFreeSpace)(JNIEnv *env, jobject self) {
    ntfs_volume *vol = vol_of(env, self);
    if (ntfs_volume_get_free_space(vol)) return -1;
    return vol->free_clusters * vol->cluster_size;
}

JNIEXPORT jlong JNICALL NTFS(openFile)(JNIEnv *env, jobject self, jstring jpath) {
    ntfs_volume *vol = vol_of(env, self);
    char *path = utf(env, jpath);
    ntfs_inode *ni = ntfs_pathname_to_inode(vol, NULL, path);
    free(path);
    if (ni == NULL) return 0;
    ntfs_attr *na = ntfs_attr_open(ni, AT_DATA, AT_UNNAMED, 0);
    if (na == NULL) { ntfs_inode_close(ni); return 0; }
    File *f = calloc(1, sizeof(File));
    f->ni = ni;
    f->na = na;
    return (jlong) (intptr_t) f;
}

JNIEXPORT jint JNICALL NTFS(closeFile)(JNIEnv *env, jobject self, jlong h) {
    cur_env = env;
    File *f = (File *) (intptr_t) h;
    if (f == NULL) return -1;
    ntfs_attr_close(f->na);
    jint res = ntfs_inode_close(f->ni) ? -errno : 0;
    free(f);
    return res;
}

JNIEXPORT jlong JNICALL NTFS(getSize)(JNIEnv *env, jobject self, jlong h) {
    File *f = (File *) (intptr_t) h;
    return f ? f->na->data_size : -1;
}

/* size bytes between file position vcn and the buffer at index offset; a read gives 0 at the end of the file */
static jint file_io(JNIEnv *env, jlong h, jbyteArray buffer, jint size, jint offset, jlong vcn, int write) {
    cur_env = env;
    File *f = (File *) (intptr_t) h;
    if (f == NULL || offset < 0 || size < 0 || offset + size > (*env)->GetArrayLength(env, buffer)) return -EINVAL;
    char *tmp = malloc(size > 0 ? size : 1);
    s64 n;
    if (write) {
        (*env)->GetByteArrayRegion(env, buffer, offset, size, (jbyte *) tmp);
        n = ntfs_attr_pwrite(f->na, vcn, size, tmp);
        if (n > 0) ntfs_inode_update_times(f->ni, NTFS_UPDATE_MCTIME);
    } else {
        n = ntfs_attr_pread(f->na, vcn, size, tmp);
        if (n > 0) (*env)->SetByteArrayRegion(env, buffer, offset, (jsize) n, (jbyte *) tmp);
    }
    free(tmp);
    return n < 0 ? -errno : (jint) n;
}

JNIEXPORT jint JNICALL NTFS(read)(JNIEnv *env, jobject self, jlong h, jbyteArray buffer, jint size, jint length, jlong vcn) { return file_io(env, h, buffer, size, length, vcn, 0); }
JNIEXPORT jint JNICALL NTFS(write)(JNIEnv *env, jobject self, jlong h, jbyteArray buffer, jint size, jint length, jlong vcn) { return file_io(env, h, buffer, size, length, vcn, 1); }

JNIEXPORT jint JNICALL NTFS(truncate)(JNIEnv *env, jobject self, jlong h, jlong size) {
    cur_env = env;
    File *f = (File *) (intptr_t) h;
    if (f == NULL) return -EINVAL;
    if (ntfs_attr_truncate(f->na, size)) return -errno;
    ntfs_inode_update_times(f->ni, NTFS_UPDATE_MCTIME);
    return 0;
}

JNIEXPORT jint JNICALL NTFS(flush)(JNIEnv *env, jobject self, jlong h) {
    cur_env = env;
    File *f = (File *) (intptr_t) h;
    return f == NULL ? -EINVAL : ntfs_inode_sync(f->ni) ? -errno : 0;
}

/* names only; dot entries, DOS short names and the $ system files are left out */
typedef struct { JNIEnv *env; jobject result; jmethodID add; } DirFill;

static int fill(void *p, const ntfschar *name, const int len, const int type, const s64 pos, const MFT_REF mref, const unsigned dt) {
    DirFill *df = p;
    if (type == FILE_NAME_DOS) return 0;
    char *s = NULL;
    if (ntfs_ucstombs(name, len, &s, 0) < 0) return 0;
    if (strcmp(s, ".") && strcmp(s, "..") && s[0] != '$') {
        jstring js = (*df->env)->NewStringUTF(df->env, s);
        (*df->env)->CallBooleanMethod(df->env, df->result, df->add, js);
        (*df->env)->DeleteLocalRef(df->env, js);
    }
    free(s);
    return 0;
}

JNIEXPORT jint JNICALL NTFS(readDir)(JNIEnv *env, jobject self, jstring jpath, jobject result) {
    ntfs_volume *vol = vol_of(env, self);
    char *path = utf(env, jpath);
    ntfs_inode *ni = ntfs_pathname_to_inode(vol, NULL, path);
    free(path);
    if (ni == NULL) return -errno;
    jclass coll = (*env)->FindClass(env, "java/util/Collection");
    DirFill df = { env, result, (*env)->GetMethodID(env, coll, "add", "(Ljava/lang/Object;)Z") };
    s64 pos = 0;
    jint res = ntfs_readdir(ni, &pos, &df, fill) ? -errno : 0;
    ntfs_inode_close(ni);
    return res;
}

JNIEXPORT jint JNICALL NTFS(makeFile)(JNIEnv *env, jobject self, jstring path) { return make(env, self, path, S_IFREG); }
JNIEXPORT jint JNICALL NTFS(makeDir)(JNIEnv *env, jobject self, jstring path) { return make(env, self, path, S_IFDIR); }

JNIEXPORT jint JNICALL NTFS(delete)(JNIEnv *env, jobject self, jstring jpath) {
    ntfs_volume *vol = vol_of(env, self);
    char *path = utf(env, jpath);
    jint res = remove_path(vol, path);
    free(path);
    return res;
}

/* ntfs_delete refuses a folder that is not empty */
JNIEXPORT jint JNICALL NTFS(rmdir)(JNIEnv *env, jobject self, jstring path) { return NTFS(delete)(env, self, path); }

/* the new name (a full path) is linked to the node, then the old one removed */
JNIEXPORT jint JNICALL NTFS(rename)(JNIEnv *env, jobject self, jstring jfrom, jstring jto) {
    ntfs_volume *vol = vol_of(env, self);
    char *from = utf(env, jfrom), *to = utf(env, jto);
    ntfschar *uname;
    int ulen;
    jint res = 0;
    ntfs_inode *ni = ntfs_pathname_to_inode(vol, NULL, from);
    ntfs_inode *dir_ni = ni ? parent_of(vol, to, &uname, &ulen) : NULL;
    if (ni == NULL || dir_ni == NULL) {
        res = -errno;
    } else if (ntfs_link(ni, dir_ni, uname, ulen)) {
        res = -errno;
    }
    if (dir_ni) { ntfs_inode_close(dir_ni); free(uname); }
    if (ni) ntfs_inode_close(ni);
    if (res == 0) res = remove_path(vol, from);
    free(from);
    free(to);
    return res;
}

/* time in milliseconds since the epoch */
JNIEXPORT jint JNICALL NTFS(updateTime)(JNIEnv *env, jobject self, jstring jpath, jlong time) {
    ntfs_volume *vol = vol_of(env, self);
    char *path = utf(env, jpath);
    ntfs_inode *ni = ntfs_pathname_to_inode(vol, NULL, path);
    free(path);
    if (ni == NULL) return -errno;
    struct timespec ts = { time / 1000, (time % 1000) * 1000000 };
    ni->last_data_change_time = timespec2ntfs(ts);
    ni->last_access_time = ni->last_data_change_time;
    ntfs_inode_mark_dirty(ni);
    return ntfs_inode_close(ni) ? -errno : 0;
}
