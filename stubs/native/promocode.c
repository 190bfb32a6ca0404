/*
 * Stand-in for the promo-code native library (libpromocode) that AlipayPromocodeActivity loads.
 * The real check is not rebuilt: this stand-in accepts no code.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_quavitia_dalritec_plane_AlipayPromocodeActivity_checkPromocode(JNIEnv *env, jobject self, jstring code)
{
    (void) env;
    (void) self;
    (void) code;
    return JNI_FALSE;
}
