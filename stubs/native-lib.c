/*
 * Stand-in for the app's own native library (libnative-lib.so), which is not in this project.
 * StringADMobCode returns seven "::"-separated placeholder ad unit ids in the order that
 * FireBaseInitializeApp reads them: publisher, app, banner, banner rectangle, interstitial,
 * native, app open.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_talverel_gps_data_info_dp_FireBaseInitializeApp_StringADMobCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "placeholder-publisher::placeholder-app::placeholder-banner::placeholder-banner-rectangle"
            "::placeholder-interstitial::placeholder-native::placeholder-app-open");
}
