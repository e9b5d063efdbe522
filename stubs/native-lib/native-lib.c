/*
 * Stand-in for the app's own native-lib, which is not available here: it holds no values and
 * decodes nothing. Each function returns the value of a run setting (an environment variable)
 * named ROBIN_KEY_ plus the Kotlin function's name in upper snake case, e.g. devUrl() reads
 * ROBIN_KEY_DEV_URL; an unset setting gives an empty string or an empty byte array.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jbyteArray setting_bytes(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    jsize len = value ? (jsize) strlen(value) : 0;
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out && len) (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) value);
    return out;
}

/* new String(bytes, "UTF-8"): NewStringUTF takes modified UTF-8 only. */
static jstring setting_string(JNIEnv *env, const char *name) {
    jbyteArray bytes = setting_bytes(env, name);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    if (!bytes || !string_class) return NULL;
    jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    if (!init) return NULL;
    return (jstring) (*env)->NewObject(env, string_class, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

#define KEYS_STRING(method, setting) \
    JNIEXPORT jstring JNICALL Java_com_qualaro_robin_kotlin_utility_Keys_##method(JNIEnv *env, jobject self) { \
        (void) self; return setting_string(env, setting); }

/* object Keys: instance methods of class Keys. */
KEYS_STRING(type, "ROBIN_KEY_TYPE")
KEYS_STRING(payLoad, "ROBIN_KEY_PAY_LOAD")
KEYS_STRING(algorithm, "ROBIN_KEY_ALGORITHM")
KEYS_STRING(secretKey, "ROBIN_KEY_SECRET_KEY")
KEYS_STRING(prodIV, "ROBIN_KEY_PROD_IV")
KEYS_STRING(devIV, "ROBIN_KEY_DEV_IV")
KEYS_STRING(liveUrl, "ROBIN_KEY_LIVE_URL")
KEYS_STRING(devUrl, "ROBIN_KEY_DEV_URL")

/* class AppInitNativeBridge and class LegacyAppInitNativeBridge: instance methods. */
JNIEXPORT jbyteArray JNICALL
Java_com_qualaro_robin_kotlin_utility_AppInitNativeBridge_readPackedInitBytes(JNIEnv *env, jobject self) {
    (void) self; return setting_bytes(env, "ROBIN_KEY_READ_PACKED_INIT_BYTES");
}

JNIEXPORT jbyteArray JNICALL
Java_com_qualaro_robin_kotlin_utility_LegacyAppInitNativeBridge_readPackedInitBytes(JNIEnv *env, jobject self) {
    (void) self; return setting_bytes(env, "ROBIN_KEY_READ_PACKED_INIT_BYTES");
}
