/*
 * Declares the native AMR conversion and tone-effect calls from the SoundUtilsNew library, loaded
 * on class initialisation; setOutputPath, Init and setToneParam precede frame conversion, then
 * flushBuffer and UnInit.
 */
package com.alravan.audioengine;

public class SoundUtils {
	public static native int convertPcmToAmr(String pcmPath,
			String amrPath, boolean changeTone, float lptime, float shifttime, float roboticFactor);
	public static native void setToneParam(float outputGain, float pitchFactor, float roboticFactor);
	public static native void Init();
	public static native void UnInit();
	public static native void flushBuffer();
	public static native void setOutputPath(String outputpath);
	public static native int convertPcmToAmrFrame(byte[] pcmBuf, int samplenum, boolean changeTone);
	
	static {
		System.loadLibrary("SoundUtilsNew");
	}
}
