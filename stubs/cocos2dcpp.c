/* Stand-in for the game's native Cocos2d-x library libcocos2dcpp (the game is not rebuilt):
   it takes what the Java side hands the game and shows it as a line of Android's log. */
#include <jni.h>
#include <stdio.h>

static void show(JNIEnv *env, const char *what, jint value) {
    char text[64];
    snprintf(text, sizeof text, "%s(%d)", what, (int) value);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_cn_garmetor_CBubble_ShopHandler_nativeBuySuccess(JNIEnv *env, jclass cls, jint itemID) {
    show(env, "nativeBuySuccess", itemID);
}

JNIEXPORT void JNICALL Java_cn_garmetor_CBubble_IAPListener_updatePropOrCoinNum(JNIEnv *env, jobject self, jint payId) {
    show(env, "updatePropOrCoinNum", payId);
}
