/*
 * Stand-in for the app's missing native library "native-lib", which hid the server's paths.
 * Its strings stay unknown; this stand-in returns the backend stand-in's own addresses instead.
 * The server's base address is the Java system property "mivilix.server" (default: this machine,
 * http://127.0.0.1:8080/).
 *   OverflowPagerIndicator.getserver()  the base address, for ApiClient
 *   ContentPagingAdapter.gets()         "" (so decodeText(gets()) is "")
 *   MyApplication.getData(i)            for the media folders (3, 4, 44, 55, 56) the absolute
 *                                       address of the server's folder "media/<i>/"; for every
 *                                       other index the path "p<i>", on which the server routes
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void server(JNIEnv *env, char *out, size_t size) {
    snprintf(out, size, "http://127.0.0.1:8080/");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "mivilix.server"));
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

JNIEXPORT jstring JNICALL Java_com_mivilix_overflowindicator_OverflowPagerIndicator_getserver(JNIEnv *env, jclass cls) {
    char base[512];
    server(env, base, sizeof base);
    return (*env)->NewStringUTF(env, base);
}

JNIEXPORT jstring JNICALL Java_com_mivilix_uiadapters_ContentPagingAdapter_gets(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_mivilix_MyApplication_getData(JNIEnv *env, jclass cls, jint index) {
    char base[512], out[600];
    switch (index) {
    case 3: case 4: case 44: case 55: case 56:
        server(env, base, sizeof base);
        snprintf(out, sizeof out, "%smedia/%d/", base, (int) index);
        break;
    default:
        snprintf(out, sizeof out, "p%d", (int) index);
    }
    return (*env)->NewStringUTF(env, out);
}
