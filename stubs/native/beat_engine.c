/*
 * Stand-in for the native side of the game's engine that XSysAudioStreamer calls: a finished
 * stream is reported to the engine stand-in (BeatJNILib), which prints "engine: doneHandler(...)".
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_briderex_sys_XSysAudioStreamer_doneHandler(JNIEnv *env, jclass cls, jobject mp, jlong streamPointer)
{
	char line[64];
	jclass engine = (*env)->FindClass(env, "com/pribeza/beat/BeatJNILib");
	jmethodID record;

	if (engine == NULL)
		return;
	record = (*env)->GetStaticMethodID(env, engine, "record", "(Ljava/lang/String;)V");
	if (record == NULL)
		return;
	snprintf(line, sizeof line, "doneHandler(%lld)", (long long) streamPointer);
	(*env)->CallStaticVoidMethod(env, engine, record, (*env)->NewStringUTF(env, line));
}
