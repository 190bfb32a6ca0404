/*
 * Stand-in for the mtguard security library's native side (libmtguard) that MTGuard and CandyJni
 * load. The real checks are not rebuilt: the emulator and root checks report "none found" through
 * the processors' up-calls, data collection gathers nothing and reports nothing, and the native
 * AES and request signing give no result (null), which their callers take as unavailable.
 */
#include <jni.h>

static void report(JNIEnv *env, const char *cls, const char *method, const char *sig, int value, int withInfo)
{
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m;
    if (c == NULL) return;
    m = (*env)->GetStaticMethodID(env, c, method, sig);
    if (m == NULL) return;
    if (withInfo) {
        (*env)->CallStaticVoidMethod(env, c, m, value, (*env)->NewStringUTF(env, ""));
    } else {
        (*env)->CallStaticVoidMethod(env, c, m, value);
    }
}

JNIEXPORT void JNICALL
Java_com_meituan_android_common_emulatordetection_EmulatorDetectionJni_startEmulatorDetection(JNIEnv *env, jclass cls)
{
    (void) cls;
    report(env, "com/meituan/android/common/emulatordetection/EmulatorDetectionProcessor", "setEmulator", "(ILjava/lang/String;)V", 0, 1);
}

JNIEXPORT void JNICALL
Java_com_meituan_android_common_rootdetection_RootDetectionJni_startRootDetection(JNIEnv *env, jclass cls)
{
    (void) cls;
    report(env, "com/meituan/android/common/rootdetection/RootDetectionProcessor", "setIsRoot", "(I)V", 0, 0);
    report(env, "com/meituan/android/common/rootdetection/RootDetectionProcessor", "setHasMalWare", "(I)V", 0, 0);
}

JNIEXPORT jbyteArray JNICALL
Java_com_meituan_android_common_datacollection_DataProcessor_collectData(JNIEnv *env, jclass cls, jobject context)
{
    (void) cls;
    (void) context;
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT void JNICALL
Java_com_meituan_android_common_datacollection_DataProcessor_reportData(JNIEnv *env, jclass cls, jobject context, jbyteArray data)
{
    (void) env;
    (void) cls;
    (void) context;
    (void) data;
}

JNIEXPORT jbyteArray JNICALL
Java_com_meituan_android_common_encryption_EncryptionJni_encyptDataAES(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key, jint mode)
{
    (void) env;
    (void) cls;
    (void) data;
    (void) key;
    (void) mode;
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_meituan_android_common_candy_CandyJni_getCandyData(JNIEnv *env, jclass cls, jobject context, jbyteArray text)
{
    (void) env;
    (void) cls;
    (void) context;
    (void) text;
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_meituan_android_common_candy_CandyJni_getCandyDataWithKey(JNIEnv *env, jclass cls, jobject context, jbyteArray text, jstring key)
{
    (void) env;
    (void) cls;
    (void) context;
    (void) text;
    (void) key;
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_meituan_android_common_candy_CandyJni_justForTest(JNIEnv *env, jclass cls)
{
    (void) env;
    (void) cls;
}
