/*
 * Stand-in for the game's native engine, libmain. It draws nothing and calls nothing back: each
 * native of com.galsatix.sudoku.j logs its name and arguments through android.util.Log (tag
 * "libmain"), so that runs and tests see what reached the engine. native_start answers false:
 * the full version is not owned.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_galsatix_sudoku_j_##name

static void say(JNIEnv *env, const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libmain"), (*env)->NewStringUTF(env, line));
}

/* String.valueOf(value) into buffer */
static const char *text(JNIEnv *env, jobject value, char *buffer, size_t size)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, value);
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buffer;
}

NATIVE(jboolean, native_1start)(JNIEnv *env, jclass c, jstring apk, jobject assets, jstring files, jstring locale, jstring id)
{
    char a[256], b[256], f[256], l[64], d[128];
    say(env, "native_start(%s, %s, %s, %s, %s)", text(env, apk, a, sizeof a), text(env, assets, b, sizeof b),
        text(env, files, f, sizeof f), text(env, locale, l, sizeof l), text(env, id, d, sizeof d));
    return JNI_FALSE;
}

NATIVE(void, native_1update_1promo)(JNIEnv *env, jclass c, jstring url, jstring name)
{
    char u[256], n[256];
    say(env, "native_update_promo(%s, %s)", text(env, url, u, sizeof u), text(env, name, n, sizeof n));
}

NATIVE(void, native_1gl_1resize)(JNIEnv *env, jclass c, jint width, jint height)
{
    say(env, "native_gl_resize(%d, %d)", width, height);
}

NATIVE(void, native_1on_1touch)(JNIEnv *env, jclass c, jint action, jfloat x, jfloat y)
{
    say(env, "native_on_touch(%d, %g, %g)", action, x, y);
}

NATIVE(void, set_1ads_1pos)(JNIEnv *env, jclass c, jboolean top)
{
    say(env, "set_ads_pos(%s)", top ? "true" : "false");
}

#define NO_ARGUMENTS(name, mangled) NATIVE(void, mangled)(JNIEnv *env, jclass c) { say(env, #name "()"); }
NO_ARGUMENTS(native_music_complete, native_1music_1complete)
NO_ARGUMENTS(native_pause, native_1pause)
NO_ARGUMENTS(native_resume, native_1resume)
NO_ARGUMENTS(native_gl_resume, native_1gl_1resume)
NO_ARGUMENTS(native_gl_render, native_1gl_1render)
NO_ARGUMENTS(native_back_pressed, native_1back_1pressed)
NO_ARGUMENTS(native_GameCircleInited, native_1GameCircleInited)
