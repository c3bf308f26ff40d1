/*
 * Stand-in for the app's native cocos2d-x engine library, which is not in this repo. It
 * implements only the four functions AppActivity declares native: it takes camera frames and
 * ring requests by logging them, and serves silent audio at a stream's pace.
 */
#include <jni.h>
#include <stdio.h>
#include <time.h>

#define AUDIO_BYTES 640

static jbyteArray silence(JNIEnv *env)
{
    struct timespec wait = { 0, 20 * 1000 * 1000 };
    nanosleep(&wait, NULL);
    /* a new Java byte array is zero-filled: 16-bit silence */
    return (*env)->NewByteArray(env, AUDIO_BYTES);
}

JNIEXPORT void JNICALL Java_com_quaroto_cloudcamera_AppActivity_nativeSendImageData(
    JNIEnv *env, jclass cls, jint width, jint height, jbyteArray data, jint bright)
{
    fprintf(stderr, "engine: frame %dx%d, %d bytes, bright %d\n",
            (int) width, (int) height, (int) (*env)->GetArrayLength(env, data), (int) bright);
}

JNIEXPORT jbyteArray JNICALL Java_com_quaroto_cloudcamera_AppActivity_nativeReadAudioData(
    JNIEnv *env, jclass cls)
{
    return silence(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_quaroto_cloudcamera_AppActivity_getSoundwaveData(
    JNIEnv *env, jclass cls)
{
    return silence(env);
}

JNIEXPORT void JNICALL Java_com_quaroto_cloudcamera_AppActivity_pushRingCameraID(
    JNIEnv *env, jclass cls, jint cameraID)
{
    fprintf(stderr, "engine: ring camera %d\n", (int) cameraID);
}
