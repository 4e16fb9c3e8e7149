/*
 * Stand-in for the app's native library "reg_manager" (RegManager.calcDigest / calcReg), whose
 * original is not part of this project. calcDigest computes a real digest (FNV-1a, 32 bits, kept
 * non-negative) of the bytes it is given. calcReg is the licence check: it always refuses, by
 * returning 65536, a value that no registration number % 65536 can equal.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT jint JNICALL
Java_com_dorrinix_ppmobile_util_RegManager_calcDigest(JNIEnv *env, jclass cls, jbyteArray array)
{
    uint32_t hash = 2166136261u;
    jsize length = (*env)->GetArrayLength(env, array);
    jbyte *bytes = (*env)->GetByteArrayElements(env, array, NULL);
    for (jsize i = 0; i < length; i++) {
        hash ^= (uint8_t) bytes[i];
        hash *= 16777619u;
    }
    (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
    return (jint) (hash & 0x7fffffffu);
}

JNIEXPORT jint JNICALL
Java_com_dorrinix_ppmobile_util_RegManager_calcReg(JNIEnv *env, jclass cls, jint serial)
{
    return 65536;
}
