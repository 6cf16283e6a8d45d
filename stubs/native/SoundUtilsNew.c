/* The app's native library "SoundUtilsNew" (its source is not in the tree), written from its
 * callers (com.alravan.audioengine.SoundUtils, ChangeToneRecorder) on Debian's opencore-amr
 * (libopencore-amrnb-dev): 8 kHz mono 16-bit little-endian PCM becomes an AMR-NB file
 * ("#!AMR\n" header, 160-sample frames at 12.2 kbps), as MediaPlayer plays it.
 * The tone change is done here: setToneParam(outputGain, pitchFactor, roboticFactor) takes the
 * gain in dB, the pitch shift in semitones (a two-tap delay-line pitch shifter that keeps the
 * length) and the robot effect (ring modulation, depth roboticFactor / 10, at 50 Hz; 0 = off). */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <opencore-amrnb/interf_enc.h>

#define RATE 8000
#define FRAME 160
#define SHIFT_WIN 800	/* 100 ms window of the pitch shifter */
#define SHIFT_BUF 2048	/* power of two, > SHIFT_WIN + 2 */

static char out_path[4096];
static FILE *out_file;
static void *encoder;
static short frame[FRAME];
static int frame_len;

static float tone_gain = 1.0f;
static float tone_ratio = 1.0f;
static float tone_robot = 0.0f;
static float shift_buf[SHIFT_BUF];
static int shift_w;
static float shift_d;
static long robot_t;

static void reset_tone(void) {
	memset(shift_buf, 0, sizeof shift_buf);
	shift_w = 0;
	shift_d = 0.0f;
	robot_t = 0;
}

static float tap(float delay) {
	float pos = (float) shift_w - delay;
	int i = (int) floorf(pos);
	float f = pos - (float) i;
	float a = shift_buf[i & (SHIFT_BUF - 1)];
	float b = shift_buf[(i + 1) & (SHIFT_BUF - 1)];
	return a + (b - a) * f;
}

/* Pitch shift: two read taps slide through a delay line at the pitch ratio, half a window
 * apart; triangular gains fade each one out where it jumps back. */
static float change_tone(float x) {
	float y = x;
	if (tone_ratio != 1.0f) {
		shift_buf[shift_w & (SHIFT_BUF - 1)] = x;
		float d1 = shift_d;
		float d2 = fmodf(shift_d + SHIFT_WIN / 2.0f, (float) SHIFT_WIN);
		float g1 = 1.0f - fabsf(2.0f * d1 / SHIFT_WIN - 1.0f);
		float g2 = 1.0f - fabsf(2.0f * d2 / SHIFT_WIN - 1.0f);
		y = tap(d1) * g1 + tap(d2) * g2;
		shift_d += 1.0f - tone_ratio;
		while (shift_d < 0.0f)
			shift_d += SHIFT_WIN;
		while (shift_d >= SHIFT_WIN)
			shift_d -= SHIFT_WIN;
		shift_w++;
	}
	if (tone_robot > 0.0f) {
		float m = tone_robot / 10.0f;
		if (m > 1.0f)
			m = 1.0f;
		float c = cosf(2.0f * (float) M_PI * 50.0f * (float) robot_t / RATE);
		y = (1.0f - m) * y + m * y * c;
		robot_t = (robot_t + 1) % RATE;
	}
	return y * tone_gain;
}

static short clip(float v) {
	if (v > 32767.0f)
		return 32767;
	if (v < -32768.0f)
		return -32768;
	return (short) lrintf(v);
}

/* Encodes the full frame in `frame`; returns 1 when a frame was written. */
static int write_frame(void) {
	unsigned char amr[64];
	int n;
	if (encoder == NULL || out_file == NULL)
		return 0;
	n = Encoder_Interface_Encode(encoder, MR122, frame, amr, 0);
	if (n > 0)
		fwrite(amr, 1, (size_t) n, out_file);
	frame_len = 0;
	return n > 0;
}

/* Adds samples to the open file; returns the number of frames written. */
static int add_samples(const unsigned char *pcm, int bytes, int changeTone) {
	int frames = 0;
	int i;
	for (i = 0; i + 1 < bytes; i += 2) {
		short s = (short) (pcm[i] | (pcm[i + 1] << 8));
		frame[frame_len++] = changeTone ? clip(change_tone((float) s)) : s;
		if (frame_len == FRAME)
			frames += write_frame();
	}
	return frames;
}

static int open_output(const char *path) {
	out_file = fopen(path, "wb");
	if (out_file == NULL)
		return -1;
	fwrite("#!AMR\n", 1, 6, out_file);
	encoder = Encoder_Interface_init(0);
	frame_len = 0;
	reset_tone();
	return encoder == NULL ? -1 : 0;
}

static void flush_frame(void) {
	if (frame_len > 0) {
		memset(frame + frame_len, 0, (size_t) (FRAME - frame_len) * sizeof(short));
		write_frame();
	}
	if (out_file != NULL)
		fflush(out_file);
}

static void close_output(void) {
	if (encoder != NULL) {
		Encoder_Interface_exit(encoder);
		encoder = NULL;
	}
	if (out_file != NULL) {
		fclose(out_file);
		out_file = NULL;
	}
	frame_len = 0;
}

static void set_tone(float outputGain, float pitchFactor, float roboticFactor) {
	tone_gain = powf(10.0f, outputGain / 20.0f);
	tone_ratio = powf(2.0f, pitchFactor / 12.0f);
	tone_robot = roboticFactor;
}

JNIEXPORT void JNICALL Java_com_alravan_audioengine_SoundUtils_setOutputPath(
		JNIEnv *env, jclass cls, jstring outputpath) {
	const char *s;
	out_path[0] = 0;
	if (outputpath == NULL)
		return;
	s = (*env)->GetStringUTFChars(env, outputpath, NULL);
	strncpy(out_path, s, sizeof out_path - 1);
	out_path[sizeof out_path - 1] = 0;
	(*env)->ReleaseStringUTFChars(env, outputpath, s);
}

JNIEXPORT void JNICALL Java_com_alravan_audioengine_SoundUtils_Init(JNIEnv *env, jclass cls) {
	close_output();
	if (out_path[0] != 0 && open_output(out_path) < 0)
		close_output();
}

JNIEXPORT void JNICALL Java_com_alravan_audioengine_SoundUtils_UnInit(JNIEnv *env, jclass cls) {
	close_output();
}

JNIEXPORT void JNICALL Java_com_alravan_audioengine_SoundUtils_flushBuffer(JNIEnv *env, jclass cls) {
	flush_frame();
}

JNIEXPORT void JNICALL Java_com_alravan_audioengine_SoundUtils_setToneParam(
		JNIEnv *env, jclass cls, jfloat outputGain, jfloat pitchFactor, jfloat roboticFactor) {
	set_tone(outputGain, pitchFactor, roboticFactor);
}

/* samplenum is the length of the chunk in bytes (see ChangeToneRecorder.writeJNI). */
JNIEXPORT jint JNICALL Java_com_alravan_audioengine_SoundUtils_convertPcmToAmrFrame(
		JNIEnv *env, jclass cls, jbyteArray pcmBuf, jint samplenum, jboolean changeTone) {
	jsize len;
	jbyte *pcm;
	int frames;
	if (pcmBuf == NULL || out_file == NULL)
		return -1;
	len = (*env)->GetArrayLength(env, pcmBuf);
	if (samplenum > len)
		samplenum = len;
	pcm = (*env)->GetByteArrayElements(env, pcmBuf, NULL);
	frames = add_samples((const unsigned char *) pcm, samplenum, changeTone);
	(*env)->ReleaseByteArrayElements(env, pcmBuf, pcm, JNI_ABORT);
	return frames;
}

/* Whole file: raw PCM at pcmPath to AMR at amrPath. With changeTone the pitch moves by
 * shifttime semitones and the robot effect is roboticFactor, at unity gain (no caller passes
 * lptime, whose meaning the code does not show; it is not used). Returns the number of frames written, or -1. */
JNIEXPORT jint JNICALL Java_com_alravan_audioengine_SoundUtils_convertPcmToAmr(
		JNIEnv *env, jclass cls, jstring pcmPath, jstring amrPath, jboolean changeTone,
		jfloat lptime, jfloat shifttime, jfloat roboticFactor) {
	const char *in_name;
	const char *out_name;
	FILE *in;
	unsigned char buf[FRAME * 2 * 16];
	size_t n;
	int frames = 0;
	if (pcmPath == NULL || amrPath == NULL)
		return -1;
	in_name = (*env)->GetStringUTFChars(env, pcmPath, NULL);
	in = fopen(in_name, "rb");
	(*env)->ReleaseStringUTFChars(env, pcmPath, in_name);
	if (in == NULL)
		return -1;
	out_name = (*env)->GetStringUTFChars(env, amrPath, NULL);
	close_output();
	if (open_output(out_name) < 0) {
		(*env)->ReleaseStringUTFChars(env, amrPath, out_name);
		close_output();
		fclose(in);
		return -1;
	}
	(*env)->ReleaseStringUTFChars(env, amrPath, out_name);
	if (changeTone)
		set_tone(0.0f, shifttime, roboticFactor);
	while ((n = fread(buf, 1, sizeof buf, in)) > 0)
		frames += add_samples(buf, (int) n, changeTone);
	fclose(in);
	if (frame_len > 0)
		frames++;
	flush_frame();
	close_output();
	return frames;
}
