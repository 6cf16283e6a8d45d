/* Stand-in for the app's native library "nativeLib" (its source is not in the tree):
 * OSUtil.getSignNativeForMobile signs a request's arguments. Here the signature is the
 * FNV-1a 64-bit hash of "activity|s_time|action" in hex; the server stand-in computes the same. */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static uint64_t fnv(uint64_t h, const char *s) {
	for (; *s; s++) { h ^= (unsigned char) *s; h *= 1099511628211ULL; }
	return h;
}

static uint64_t fnv_arg(JNIEnv *env, uint64_t h, jstring value) {
	if (value == NULL) return fnv(h, "");
	const char *s = (*env)->GetStringUTFChars(env, value, NULL);
	h = fnv(h, s);
	(*env)->ReleaseStringUTFChars(env, value, s);
	return h;
}

JNIEXPORT jstring JNICALL Java_com_ixrorex_shouxiner_util_OSUtil_getSignNativeForMobile(
		JNIEnv *env, jclass cls, jstring activity, jstring s_time, jstring action) {
	uint64_t h = 14695981039346656037ULL;
	h = fnv(fnv_arg(env, h, activity), "|");
	h = fnv(fnv_arg(env, h, s_time), "|");
	h = fnv_arg(env, h, action);
	char out[17];
	snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
	return (*env)->NewStringUTF(env, out);
}
