/*
 * Stand-in for libnative, the game's engine and renderer, which are not in these sources and are
 * not rebuilt. It exports every native method of com.telvavan.vtt3dfree.NativeLibrary; each entry
 * but nativeRendererDraw logs one line through android.util.Log naming itself and its arguments,
 * and nativeGameUpdate logs only when its InputBuffer holds a down, a move or an up.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define FN(name) JNICALL Java_com_telvavan_vtt3dfree_NativeLibrary_##name

static void logLine(JNIEnv *env, const char *fmt, ...)
{
	char line[256];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "libnative"), (*env)->NewStringUTF(env, line));
}

static const char *obj(jobject o)
{
	return o ? "object" : "null";
}

static int intField(JNIEnv *env, jobject o, const char *name)
{
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static int boolField(JNIEnv *env, jobject o, const char *name)
{
	return (*env)->GetBooleanField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Z"));
}

/* Appends " kind=(x,y)" to out when the buffer's flag for that kind is set. */
static void addPosition(JNIEnv *env, jobject buf, char *out, size_t size, const char *kind,
	const char *flag, const char *x, const char *y)
{
	if (boolField(env, buf, flag))
		snprintf(out + strlen(out), size - strlen(out), " %s=(%d,%d)", kind,
			intField(env, buf, x), intField(env, buf, y));
}

JNIEXPORT void FN(nativeRendererInit)(JNIEnv *env, jclass c, jobject lock, jobject util)
{
	logLine(env, "nativeRendererInit(renderer_lock=%s, threadUtil=%s)", obj(lock), obj(util));
}

JNIEXPORT void FN(nativeRendererShutdown)(JNIEnv *env, jclass c, jobject lock, jobject util)
{
	logLine(env, "nativeRendererShutdown(renderer_lock=%s, threadUtil=%s)", obj(lock), obj(util));
}

JNIEXPORT void FN(nativeRendererResize)(JNIEnv *env, jclass c, jobject lock, jobject util, jint width, jint height)
{
	logLine(env, "nativeRendererResize(renderer_lock=%s, threadUtil=%s, width=%d, height=%d)", obj(lock), obj(util), width, height);
}

JNIEXPORT void FN(nativeRendererDraw)(JNIEnv *env, jclass c, jobject lock, jobject util)
{
}

JNIEXPORT void FN(nativeGameInit)(JNIEnv *env, jclass c, jobject lock, jobject util)
{
	logLine(env, "nativeGameInit(renderer_lock=%s, threadUtil=%s)", obj(lock), obj(util));
}

JNIEXPORT void FN(nativeGameUpdate)(JNIEnv *env, jclass c, jobject lock, jobject util, jint elapsedMS, jobject input)
{
	char touches[128] = "";
	if (input == NULL)
		return;
	addPosition(env, input, touches, sizeof touches, "down", "mDown", "mDownX", "mDownY");
	addPosition(env, input, touches, sizeof touches, "move", "mMotion", "mMotionX", "mMotionY");
	addPosition(env, input, touches, sizeof touches, "up", "mUp", "mUpX", "mUpY");
	if (touches[0] != '\0')
		logLine(env, "nativeGameUpdate(renderer_lock=%s, threadUtil=%s, elapsedMS=%d, inputBuffer:%s)", obj(lock), obj(util), elapsedMS, touches);
}

JNIEXPORT void FN(nativeGamePause)(JNIEnv *env, jclass c, jobject lock, jobject util)
{
	logLine(env, "nativeGamePause(renderer_lock=%s, threadUtil=%s)", obj(lock), obj(util));
}

JNIEXPORT void FN(nativeGameResume)(JNIEnv *env, jclass c, jobject lock, jobject util)
{
	logLine(env, "nativeGameResume(renderer_lock=%s, threadUtil=%s)", obj(lock), obj(util));
}

JNIEXPORT void FN(nativeGameShutdown)(JNIEnv *env, jclass c, jobject lock, jobject util)
{
	logLine(env, "nativeGameShutdown(renderer_lock=%s, threadUtil=%s)", obj(lock), obj(util));
}

JNIEXPORT void FN(applicationInit)(JNIEnv *env, jclass c)
{
	logLine(env, "applicationInit()");
}

JNIEXPORT void FN(applicationShutdown)(JNIEnv *env, jclass c)
{
	logLine(env, "applicationShutdown()");
}
