package com.ixrorex.shouxiner.media;

import android.media.AudioRecord;

import java.io.InputStream;

/**
 * 把 AudioRecord 采到的 PCM 数据当作输入流读出，供 AmrInputStream 编码。
 */
public class AudioRecordInputStream extends InputStream {
	private final AudioRecord mAudioRecord;

	public AudioRecordInputStream(AudioRecord audioRecord) {
		mAudioRecord = audioRecord;
	}

	@Override
	public int read() {
		byte[] b = new byte[1];
		return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		return mAudioRecord.read(b, off, len);
	}
}
