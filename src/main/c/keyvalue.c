/*
 * Native library keyvalue: NativeUtils.keyValue() returns the key that signs every request.
 * KEY_VALUE comes from signKey in netService.properties, set by the build (-DKEY_VALUE=...).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dorsarex_mishistore_utils_NativeUtils_keyValue(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, KEY_VALUE);
}
