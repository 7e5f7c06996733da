/* Stand-in for the game's native library cocos2dcpp: each native that the Java side calls logs its
   name and arguments through android.util.Log (tag "cocos2dcpp"); translate gives back its text and
   backgroundUpdateFunctions reports no pending work. */
#include <jni.h>
#include <stdio.h>

#define AG(type, name) JNIEXPORT type JNICALL Java_com_seltavan_africaglam_AfricaGlam_##name
#define IPM(name) JNIEXPORT void JNICALL Java_com_seltavan_africaglam_purchase_InappPurchaseManager_##name
#define B(value) ((value) ? "true" : "false")

static void logCall(JNIEnv *env, const char *message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "cocos2dcpp");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, i, tag, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buffer, "null" for null. */
static const char *str(JNIEnv *env, jstring value, char *buffer, size_t size) {
    if (value == NULL) {
        snprintf(buffer, size, "null");
        return buffer;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return buffer;
}

#define S1(name, a) do { char b1[8192], m[8300]; \
    snprintf(m, sizeof m, name "(%s)", str(env, a, b1, sizeof b1)); logCall(env, m); } while (0)

AG(jstring, translate)(JNIEnv *env, jclass clazz, jstring text) {
    S1("translate", text);
    return text;
}

AG(jint, backgroundUpdateFunctions)(JNIEnv *env, jobject thiz) {
    logCall(env, "backgroundUpdateFunctions()");
    return 0;
}

AG(void, checkInternetReachabilityResponse)(JNIEnv *env, jclass clazz, jboolean reachable) {
    char m[64];
    snprintf(m, sizeof m, "checkInternetReachabilityResponse(%s)", B(reachable));
    logCall(env, m);
}

AG(void, onFlowOfferReceived)(JNIEnv *env, jclass clazz, jstring offer) { S1("onFlowOfferReceived", offer); }

AG(void, setPushRegistrationId)(JNIEnv *env, jclass clazz, jstring id) { S1("setPushRegistrationId", id); }

AG(void, blockGLResumeGLThread)(JNIEnv *env, jobject thiz, jboolean block) {
    logCall(env, block ? "blockGLResumeGLThread(true)" : "blockGLResumeGLThread(false)");
}

AG(void, onBlockGLResume)(JNIEnv *env, jobject thiz, jboolean block) {
    logCall(env, block ? "onBlockGLResume(true)" : "onBlockGLResume(false)");
}

AG(void, notificationPermissionInteracted)(JNIEnv *env, jobject thiz, jboolean granted, jboolean interacted) {
    char m[64];
    snprintf(m, sizeof m, "notificationPermissionInteracted(%s, %s)", B(granted), B(interacted));
    logCall(env, m);
}

AG(void, unblockInAppHandler)(JNIEnv *env, jobject thiz) { logCall(env, "unblockInAppHandler()"); }

IPM(setGoogleAdId)(JNIEnv *env, jclass clazz, jstring adId) { S1("setGoogleAdId", adId); }

IPM(skuDataReceived)(JNIEnv *env, jclass clazz, jstring json) { S1("skuDataReceived", json); }

IPM(skuQuerryFailed)(JNIEnv *env, jclass clazz, jint status, jstring message) {
    char b1[1024], m[1100];
    snprintf(m, sizeof m, "skuQuerryFailed(%d, %s)", (int) status, str(env, message, b1, sizeof b1));
    logCall(env, m);
}

IPM(purchaseSetupFailed)(JNIEnv *env, jclass clazz, jint status, jstring message, jstring productId) {
    char b1[1024], b2[256], m[1400];
    snprintf(m, sizeof m, "purchaseSetupFailed(%d, %s, %s)", (int) status,
             str(env, message, b1, sizeof b1), str(env, productId, b2, sizeof b2));
    logCall(env, m);
}

IPM(associatePurchaseWithClosestMetadata)(JNIEnv *env, jclass clazz, jstring productId, jlong time, jstring orderId) {
    char b1[256], b2[256], m[600];
    snprintf(m, sizeof m, "associatePurchaseWithClosestMetadata(%s, %lld, %s)",
             str(env, productId, b1, sizeof b1), (long long) time, str(env, orderId, b2, sizeof b2));
    logCall(env, m);
}

IPM(purchaseFailed)(JNIEnv *env, jclass clazz, jint status, jstring productId, jstring reason, jlong time) {
    char b1[256], b2[1024], m[1400];
    snprintf(m, sizeof m, "purchaseFailed(%d, %s, %s, %lld)", (int) status,
             str(env, productId, b1, sizeof b1), str(env, reason, b2, sizeof b2), (long long) time);
    logCall(env, m);
}

/* purchaseCompleted and subscriptionReceived share one form. */
static void purchaseResult(JNIEnv *env, const char *name, jint status, jstring productId, jstring description,
                           jstring transactionId, jlong time) {
    char b1[256], b2[1024], b3[256], m[1700];
    snprintf(m, sizeof m, "%s(%d, %s, %s, %s, %lld)", name, (int) status, str(env, productId, b1, sizeof b1),
             str(env, description, b2, sizeof b2), str(env, transactionId, b3, sizeof b3), (long long) time);
    logCall(env, m);
}

IPM(purchaseCompleted)(JNIEnv *env, jclass clazz, jint status, jstring productId, jstring description,
                       jstring transactionId, jlong time) {
    purchaseResult(env, "purchaseCompleted", status, productId, description, transactionId, time);
}

IPM(subscriptionReceived)(JNIEnv *env, jclass clazz, jint status, jstring productId, jstring description,
                          jstring transactionId, jlong time) {
    purchaseResult(env, "subscriptionReceived", status, productId, description, transactionId, time);
}
