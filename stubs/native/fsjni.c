/* Stand-in for the app's native "fatfs" library: a JNI shim that hands FATFS on to The Sleuth Kit (libtsk), reading the volume through the Java block device (Debian serves no library that writes FAT). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <tsk/libtsk.h>

#define EROFS_CODE (-30)

static __thread JNIEnv *cur_env;

typedef struct {
    TSK_IMG_INFO img;      /* must come first: libtsk takes this struct as its image */
    jobject device;        /* global ref to the garvator.BlockDevice */
    jint block_size;
    jlong blkskip;
} ShimImg;

typedef struct {
    ShimImg *img;
    TSK_FS_INFO *fs;
} ShimFs;

typedef struct {
    TSK_FS_FILE *file;
    jlong pos;
} ShimFile;

/* reads whole blocks [lba, lba+count) of the partition into dst; 0 on success */
static int read_blocks(JNIEnv *env, ShimImg *si, jlong lba, char *dst, jlong count) {
    jobject bb = (*env)->NewDirectByteBuffer(env, dst, count * si->block_size);
    jclass cls = (*env)->GetObjectClass(env, si->device);
    jmethodID read = (*env)->GetMethodID(env, cls, "read", "(JLjava/nio/ByteBuffer;)V");
    (*env)->CallVoidMethod(env, si->device, read, si->blkskip + lba, bb);
    (*env)->DeleteLocalRef(env, bb);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    return 0;
}

static ssize_t img_read(TSK_IMG_INFO *img, TSK_OFF_T off, char *buf, size_t len) {
    ShimImg *si = (ShimImg *) img;
    JNIEnv *env = cur_env;
    jlong bs = si->block_size;
    jlong first = off / bs, last = (off + (jlong) len + bs - 1) / bs;
    jlong n = last - first;
    char *tmp = malloc(n * bs);
    jlong got = n;
    if (tmp == NULL) return -1;
    if (read_blocks(env, si, first, tmp, n) != 0) {
        /* near the end of the device: take the blocks that can be read */
        for (got = 0; got < n; got++) {
            if (read_blocks(env, si, first + got, tmp + got * bs, 1) != 0) break;
        }
    }
    jlong avail = got * bs - (off - first * bs);
    if (avail <= 0) { free(tmp); return -1; }
    if ((size_t) avail > len) avail = len;
    memcpy(buf, tmp + (off - first * bs), avail);
    free(tmp);
    return avail;
}

static void img_close(TSK_IMG_INFO *img) {
    ShimImg *si = (ShimImg *) img;
    if (cur_env != NULL) (*cur_env)->DeleteGlobalRef(cur_env, si->device);
    free(si);
}

static void img_stat(TSK_IMG_INFO *img, FILE *f) {
}

static jlong open_fs(JNIEnv *env, jobject self) {
    cur_env = env;
    jclass cls = (*env)->GetObjectClass(env, self);
    jobject io = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, cls, "device", "Lcom/brivanix/fs/BlockFSDeviceIO;"));
    if (io == NULL) return 0;
    jclass iocls = (*env)->GetObjectClass(env, io);
    ShimImg *si = calloc(1, sizeof(ShimImg));
    if (si == NULL) return 0;
    si->device = (*env)->NewGlobalRef(env, (*env)->GetObjectField(env, io, (*env)->GetFieldID(env, iocls, "device", "Lgarvator/BlockDevice;")));
    si->block_size = (*env)->GetIntField(env, io, (*env)->GetFieldID(env, iocls, "blockSize", "I"));
    si->blkskip = (*env)->GetLongField(env, io, (*env)->GetFieldID(env, iocls, "blkskip", "J"));
    if (si->block_size <= 0) { (*env)->DeleteGlobalRef(env, si->device); free(si); return 0; }
    /* the device size is not asked for: reads past its end come back short */
    TSK_IMG_INFO *img = tsk_img_open_external(si, (TSK_OFF_T) 1 << 44, si->block_size, img_read, img_close, img_stat);
    if (img == NULL) { (*env)->DeleteGlobalRef(env, si->device); free(si); return 0; }
    TSK_FS_INFO *fs = tsk_fs_open_img(img, 0, TSK_FS_TYPE_FAT_DETECT);
    if (fs == NULL) { tsk_img_close(img); return 0; }
    ShimFs *sf = calloc(1, sizeof(ShimFs));
    sf->img = si;
    sf->fs = fs;
    return (jlong) (intptr_t) sf;
}

static ShimFs *fs_of(JNIEnv *env, jobject self) {
    cur_env = env;
    jclass cls = (*env)->GetObjectClass(env, self);
    return (ShimFs *) (intptr_t) (*env)->GetLongField(env, self, (*env)->GetFieldID(env, cls, "handle", "J"));
}

static void close_fs(JNIEnv *env, jobject self) {
    ShimFs *sf = fs_of(env, self);
    if (sf == NULL) return;
    tsk_fs_close(sf->fs);
    tsk_img_close(&sf->img->img);
    free(sf);
}

static const char *leaf(const char *path) {
    const char *p = strrchr(path, '/');
    return p ? p + 1 : path;
}

static void fill_stat(JNIEnv *env, jobject stat, const char *name, TSK_FS_META *meta) {
    jclass cls = (*env)->GetObjectClass(env, stat);
    (*env)->SetObjectField(env, stat, (*env)->GetFieldID(env, cls, "name", "Ljava/lang/String;"), (*env)->NewStringUTF(env, name));
    (*env)->SetBooleanField(env, stat, (*env)->GetFieldID(env, cls, "isDir", "Z"), meta != NULL && TSK_FS_IS_DIR_META(meta->type));
    (*env)->SetLongField(env, stat, (*env)->GetFieldID(env, cls, "size", "J"), meta ? (jlong) meta->size : 0);
    (*env)->SetLongField(env, stat, (*env)->GetFieldID(env, cls, "mtime", "J"), meta ? (jlong) meta->mtime : 0);
}

static jint get_attr(JNIEnv *env, jobject self, jobject stat, jstring jpath) {
    ShimFs *sf = fs_of(env, self);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    TSK_FS_FILE *f = tsk_fs_file_open(sf->fs, NULL, path);
    if (f == NULL) {
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        return -2;
    }
    fill_stat(env, stat, leaf(path), f->meta);
    tsk_fs_file_close(f);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return 0;
}

/* one FileStat per entry; dot entries, deleted entries, the library's virtual files and the
   volume label entry are left out */
static jint read_dir(JNIEnv *env, jobject self, jstring jpath, jobject result) {
    ShimFs *sf = fs_of(env, self);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    TSK_FS_DIR *dir = tsk_fs_dir_open(sf->fs, path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (dir == NULL) return -2;
    jclass coll = (*env)->FindClass(env, "java/util/Collection");
    jmethodID add = (*env)->GetMethodID(env, coll, "add", "(Ljava/lang/Object;)Z");
    jclass statcls = (*env)->FindClass(env, "com/brivanix/fs/jni/FileStat");
    jmethodID ctor = (*env)->GetMethodID(env, statcls, "<init>", "()V");
    size_t n = tsk_fs_dir_getsize(dir);
    for (size_t i = 0; i < n; i++) {
        TSK_FS_FILE *f = tsk_fs_dir_get(dir, i);
        if (f == NULL) continue;
        const char *name = f->name ? f->name->name : NULL;
        int skip = name == NULL || strcmp(name, ".") == 0 || strcmp(name, "..") == 0
                || (f->name->flags & TSK_FS_NAME_FLAG_UNALLOC)
                || (f->meta && (f->meta->type == TSK_FS_META_TYPE_VIRT || f->meta->type == TSK_FS_META_TYPE_VIRT_DIR))
                || strstr(name, "(Volume Label Entry)") != NULL;
        if (!skip) {
            jobject item = (*env)->NewObject(env, statcls, ctor);
            fill_stat(env, item, name, f->meta);
            (*env)->CallBooleanMethod(env, result, add, item);
            (*env)->DeleteLocalRef(env, item);
        }
        tsk_fs_file_close(f);
    }
    tsk_fs_dir_close(dir);
    return 0;
}

static TSK_WALK_RET_ENUM count_block(const TSK_FS_BLOCK *b, void *ptr) {
    (*(jlong *) ptr)++;
    return TSK_WALK_CONT;
}

static jlong free_space(JNIEnv *env, jobject self) {
    ShimFs *sf = fs_of(env, self);
    jlong count = 0;
    if (tsk_fs_block_walk(sf->fs, sf->fs->first_block, sf->fs->last_block,
            TSK_FS_BLOCK_WALK_FLAG_UNALLOC | TSK_FS_BLOCK_WALK_FLAG_AONLY, count_block, &count)) {
        return -1;
    }
    return count * sf->fs->block_size;
}

static jstring volume_label(JNIEnv *env, jobject self) {
    ShimFs *sf = fs_of(env, self);
    char label[128];
    memset(label, 0, sizeof label);
    char boot[512];
    int fat32 = sf->fs->ftype == TSK_FS_TYPE_FAT32;
    if (sf->fs->ftype != TSK_FS_TYPE_EXFAT && tsk_img_read(&sf->img->img, 0, boot, 512) == 512) {
        memcpy(label, boot + (fat32 ? 71 : 43), 11);
        for (int i = 10; i >= 0 && label[i] == ' '; i--) label[i] = 0;
        if (strcmp(label, "NO NAME") == 0) label[0] = 0;
    }
    return (*env)->NewStringUTF(env, label);
}

static jlong open_file(JNIEnv *env, jobject self, jstring jpath) {
    ShimFs *sf = fs_of(env, self);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    TSK_FS_FILE *f = tsk_fs_file_open(sf->fs, NULL, path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (f == NULL || f->meta == NULL) {
        if (f) tsk_fs_file_close(f);
        return 0;
    }
    ShimFile *sh = calloc(1, sizeof(ShimFile));
    sh->file = f;
    return (jlong) (intptr_t) sh;
}

static jint close_file(JNIEnv *env, jlong h) {
    cur_env = env;
    ShimFile *sh = (ShimFile *) (intptr_t) h;
    if (sh == NULL) return -1;
    tsk_fs_file_close(sh->file);
    free(sh);
    return 0;
}

static jlong file_size(JNIEnv *env, jlong h) {
    ShimFile *sh = (ShimFile *) (intptr_t) h;
    return sh ? (jlong) sh->file->meta->size : -1;
}

/* size bytes from file position pos into buffer at index off; 0 at the end of the file */
static jint read_file(JNIEnv *env, jlong h, jbyteArray buffer, jint size, jint off, jlong pos) {
    cur_env = env;
    ShimFile *sh = (ShimFile *) (intptr_t) h;
    if (sh == NULL || off < 0 || size < 0 || off + size > (*env)->GetArrayLength(env, buffer)) return -22;
    if (pos >= sh->file->meta->size || size == 0) return 0;
    char *tmp = malloc(size);
    ssize_t n = tsk_fs_file_read(sh->file, pos, tmp, size, TSK_FS_FILE_READ_FLAG_NONE);
    if (n > 0) (*env)->SetByteArrayRegion(env, buffer, off, (jsize) n, (jbyte *) tmp);
    free(tmp);
    return n < 0 ? -5 : (jint) n;
}

#define FAT(name) Java_com_brivanix_fs_jni_FATFS_##name

JNIEXPORT jlong JNICALL FAT(openFS)(JNIEnv *env, jobject self) { return open_fs(env, self); }
JNIEXPORT jint JNICALL FAT(closeFS)(JNIEnv *env, jobject self) { close_fs(env, self); return 0; }
JNIEXPORT jstring JNICALL FAT(getVolumeLabel)(JNIEnv *env, jobject self) { return volume_label(env, self); }
JNIEXPORT jint JNICALL FAT(getAttr)(JNIEnv *env, jobject self, jobject stat, jstring path) { return get_attr(env, self, stat, path); }
JNIEXPORT jlong JNICALL FAT(getFreeSpace)(JNIEnv *env, jobject self) { return free_space(env, self); }
JNIEXPORT jlong JNICALL FAT(openFile)(JNIEnv *env, jobject self, jstring path) { return open_file(env, self, path); }
JNIEXPORT jint JNICALL FAT(closeFile)(JNIEnv *env, jobject self, jlong h) { return close_file(env, h); }
JNIEXPORT jlong JNICALL FAT(getSize)(JNIEnv *env, jobject self, jlong h) { return file_size(env, h); }
JNIEXPORT jint JNICALL FAT(seek)(JNIEnv *env, jobject self, jlong h, jlong offset) {
    ShimFile *sh = (ShimFile *) (intptr_t) h;
    if (sh == NULL) return -1;
    sh->pos = offset;
    return 0;
}
JNIEXPORT jint JNICALL FAT(read)(JNIEnv *env, jobject self, jlong h, jbyteArray buffer, jint size, jint offset) {
    ShimFile *sh = (ShimFile *) (intptr_t) h;
    jint n = read_file(env, h, buffer, size, offset, sh ? sh->pos : 0);
    if (n > 0) sh->pos += n;
    return n;
}
JNIEXPORT jint JNICALL FAT(readDir)(JNIEnv *env, jobject self, jstring path, jobject result) { return read_dir(env, self, path, result); }
JNIEXPORT jint JNICALL FAT(flush)(JNIEnv *env, jobject self, jlong h) { return 0; }
/* libtsk reads only: every change is refused as on a read-only volume */
JNIEXPORT jint JNICALL FAT(write)(JNIEnv *env, jobject self, jlong h, jbyteArray b, jint size, jint offset) { return EROFS_CODE; }
JNIEXPORT jint JNICALL FAT(truncate)(JNIEnv *env, jobject self, jlong h, jlong size) { return EROFS_CODE; }
JNIEXPORT jint JNICALL FAT(updateTime)(JNIEnv *env, jobject self, jstring path, jlong time) { return EROFS_CODE; }
JNIEXPORT jint JNICALL FAT(rename)(JNIEnv *env, jobject self, jstring from, jstring to) { return EROFS_CODE; }
JNIEXPORT jint JNICALL FAT(makeDir)(JNIEnv *env, jobject self, jstring path) { return EROFS_CODE; }
JNIEXPORT jint JNICALL FAT(makeFile)(JNIEnv *env, jobject self, jstring path) { return EROFS_CODE; }
JNIEXPORT jint JNICALL FAT(rmdir)(JNIEnv *env, jobject self, jstring path) { return EROFS_CODE; }
JNIEXPORT jint JNICALL FAT(delete)(JNIEnv *env, jobject self, jstring path) { return EROFS_CODE; }
