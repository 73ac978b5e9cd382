/* Stand-in for the app's native "md5" library (DmMD5): a JNI shim that hands MD5 on to nettle; the running state goes back to Java as bytes so a resumed download can continue its digest. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <nettle/md5.h>

static jfieldID context_field(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    return (*env)->GetFieldID(env, cls, "mNativeMd5Context", "J");
}

/* The object's digest state, made (fresh) on first use. */
static struct md5_ctx *context(JNIEnv *env, jobject self) {
    jfieldID field = context_field(env, self);
    struct md5_ctx *ctx = (struct md5_ctx *) (intptr_t) (*env)->GetLongField(env, self, field);
    if (ctx == NULL) {
        ctx = malloc(sizeof(struct md5_ctx));
        md5_init(ctx);
        (*env)->SetLongField(env, self, field, (jlong) (intptr_t) ctx);
    }
    return ctx;
}

/* Starts again, or from a state that update handed out earlier. */
JNIEXPORT void JNICALL Java_com_brivanix_sdk_jni_DmMD5_init(JNIEnv *env, jobject self, jbyteArray key) {
    struct md5_ctx *ctx = context(env, self);
    if (key != NULL && (*env)->GetArrayLength(env, key) == (jsize) sizeof(struct md5_ctx)) {
        (*env)->GetByteArrayRegion(env, key, 0, sizeof(struct md5_ctx), (jbyte *) ctx);
    } else {
        md5_init(ctx);
    }
}

/* Adds the bytes and returns the running state. */
JNIEXPORT jbyteArray JNICALL Java_com_brivanix_sdk_jni_DmMD5_update(JNIEnv *env, jobject self, jbyteArray message,
        jint off, jint len) {
    struct md5_ctx *ctx = context(env, self);
    jbyte *bytes = (*env)->GetPrimitiveArrayCritical(env, message, NULL);
    md5_update(ctx, (size_t) len, (const uint8_t *) bytes + off);
    (*env)->ReleasePrimitiveArrayCritical(env, message, bytes, JNI_ABORT);
    jbyteArray state = (*env)->NewByteArray(env, sizeof(struct md5_ctx));
    (*env)->SetByteArrayRegion(env, state, 0, sizeof(struct md5_ctx), (const jbyte *) ctx);
    return state;
}

/* The 16-byte digest of what was added; the state starts again after it. */
JNIEXPORT jbyteArray JNICALL Java_com_brivanix_sdk_jni_DmMD5_digest(JNIEnv *env, jobject self) {
    uint8_t out[MD5_DIGEST_SIZE];
    md5_digest(context(env, self), MD5_DIGEST_SIZE, out);
    jbyteArray result = (*env)->NewByteArray(env, MD5_DIGEST_SIZE);
    (*env)->SetByteArrayRegion(env, result, 0, MD5_DIGEST_SIZE, (const jbyte *) out);
    return result;
}

JNIEXPORT void JNICALL Java_com_brivanix_sdk_jni_DmMD5_reset(JNIEnv *env, jobject self) {
    md5_init(context(env, self));
}
