/*
 * Records microphone audio at 8 kHz mono 16-bit, encodes it to AMR on a worker thread, and writes
 * it to a file behind the AMR magic header while reporting progress to a listener. startRecord
 * stores the path and limit and starts AmrRecorderRunnable. stopRecord only raises a volatile flag
 * that the worker's read loop polls. Every listener callback is posted through a Handler created
 * with the recorder, so callbacks run on that thread's Looper and not on the worker. The static
 * isRecording flag is shared by all instances, so only one recording runs at a time, and the
 * worker's finally block clears it.
 */
package com.ixrorex.shouxiner.media;

import android.media.AmrInputStream;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.ixrorex.common.CoderHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AmrRecorder {
    /**
     * AmrInputStream produces narrowband AMR, which takes 8 kHz 16-bit mono PCM, so the buffer
     * size query and AudioRecord both use this rate.
     */
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    private static final String TAG = AmrRecorder.class.getName();

    public interface RecorderListener {
        void onStart();
        void onError(String errMsg);
        void onComplete(int duration);
        void onDurationChanged(int duration);
        void onVolumeChanged(double volume);
    }

    /**
     * Static, so a recording in any instance makes every other instance's startRecord return false
     * until the worker's finally block runs.
     */
    static volatile boolean isRecording = false;

    /**
     * Written by stopRecord on the caller's thread and read by the worker; volatile makes the
     * change visible across threads.
     */
    volatile boolean isStoping = false;

    RecorderListener mRecorderListener;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the recorder must be
     * created on a thread that has one.
     */
    Handler mHandler = new Handler();
    String mOutFilePath;
    /**
     * In seconds; the worker turns it into milliseconds.
     */
    int mMaxDuration;

    public AmrRecorder() {

    }

    public void setRecorderListener(RecorderListener l) {
        mRecorderListener = l;
    }

    /**
     * Returns true as soon as the thread starts, before the microphone or file is opened, so later
     * setup failures arrive only through onError.
     */
    public boolean startRecord(String outFilePath, int maxDuration) {

        if (!isRecording) {
            isRecording = true;

            isStoping = false;

            mOutFilePath = outFilePath;
            mMaxDuration = maxDuration;

            final Thread thdAmrEncoding = new Thread(new AmrRecorderRunnable());
            thdAmrEncoding.start();

            return true;
        }

        return false;
    }

    /**
     * Does not block: the loop sees the flag after its current read returns, then stops capture
     * and posts onComplete.
     */
    public void stopRecord() {
        isStoping = true;
    }

    /**
     * Like the other set methods, this checks the listener when called and posts nothing if it is
     * null.
     */
    private void setError(final String errorText) {
        if (mRecorderListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onError(errorText);
                }
            });
        }
    }

    private void setStart() {
        if (mRecorderListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onStart();
                }
            });
        }
    }

    private void setComplete(final int duration) {
        if (mRecorderListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onComplete(duration);
                }
            });
        }
    }

    private void setDuration(final int duration) {
        if (mRecorderListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onDurationChanged(duration);
                }
            });
        }
    }

    private void setVolume(final double volume) {
        if (mRecorderListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onVolumeChanged(volume);
                }
            });
        }

    }

    /**
     * Sums squared signed bytes, integer-divides by the count, then takes 10·log10 of the square
     * root; if every byte is 10, v/buffSize is 100, sqrt gives 10 and the result is 10.0.
     */
    private double getPcmVolume(byte[] buff, int buffSize) {
        int v = 0;

        for (int i = 0; i < buffSize; i++) {
            v += buff[i] * buff[i];
        }

        // The integer division truncates first, and an all-zero buffer gives log10(0), which is
        // negative infinity.
        final double volume = 10.0 * Math.log10(Math.sqrt(v / buffSize));
        return volume;
    }

    class AmrRecorderRunnable implements Runnable {

        @Override
        public void run() {

            AudioRecord audioRecoder = null;
            FileOutputStream fileOut = null;
            AmrInputStream amrStream = null;

            try {
                int recBuffSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                // Returning here still runs the finally block, so isRecording is reset.
                if (recBuffSize < 0) {
                    setError("getMinRecBufferSize fail: " + recBuffSize);
                    return;
                }

                audioRecoder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLE_RATE_IN_HZ,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        recBuffSize);

                // false truncates any existing file at this path.
                fileOut = new FileOutputStream(mOutFilePath, false);

                writeAmrHead(fileOut);

                setStart();

                audioRecoder.startRecording();

                final long startRecTime = System.currentTimeMillis();
                // For example, a limit of 60 seconds becomes 60000 ms.
                final long maxTime = mMaxDuration * 1000;

                long lastDurationMSec = 0;
                long lastVolumeMSec = 0;

                int readBuffSize;
                byte[] recBuff = new byte[recBuffSize];

                long overideTime = 0;

                amrStream = new AmrInputStream(new AudioRecordInputStream(audioRecoder));
                while (!isStoping) {

                    // A negative read (end of stream) ends the loop like a stop, and onComplete
                    // still fires. AmrInputStream returns 0 while its encoder has no frame ready
                    // yet (always on the first read), so 0 reads again.
                    if ((readBuffSize = amrStream.read(recBuff, 0, recBuff.length)) < 0)
                        break;
                    if (readBuffSize == 0)
                        continue;

                    long currMSec = System.currentTimeMillis() - startRecTime;

                    // The limit is checked before writing, so the chunk read past it is dropped.
                    if (currMSec >= maxTime)
                        break;

                    fileOut.write(recBuff, 0, readBuffSize);

                    // Fires on the first read, then only after more than 300 ms, e.g. at 120, 430
                    // and 740 ms.
                    if (lastVolumeMSec == 0 || currMSec - lastVolumeMSec > 300) {
                        lastVolumeMSec = currMSec;
                        final double currVol = getPcmVolume(recBuff, readBuffSize);
                        setVolume(currVol);
                    }

                    // Reports whole seconds, truncated: a read at 1050 ms reports 1.
                    if (lastDurationMSec == 0 || currMSec - lastDurationMSec > 1000) {
                        lastDurationMSec = currMSec;

                        setDuration((int) lastDurationMSec / 1000);
                    }
                }

                // Elapsed time when the loop ends, whether by stop, limit or end of stream.
                overideTime = System.currentTimeMillis() - startRecTime;

                // A failing stop is only printed, so onComplete is still posted.
                try {
                    audioRecoder.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Truncated to whole seconds: 2999 ms reports 2.
                setComplete((int) (overideTime / 1000));

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure in setup or the loop is reported with the exception's message, which
                // may be null, and onComplete is not posted.
                setError(ex.getMessage());
            } finally {
                // Runs on every exit path, so a failed or finished recording frees the recorder
                // for the next startRecord.
                isRecording = false;

                CoderHelper.close(fileOut);
                CoderHelper.close(amrStream);

                if (audioRecoder != null) {
                    audioRecoder.release();
                }
            }
        }

        /**
         * Writes the six-byte "#!AMR\n" magic header that precedes the AMR frames in the file.
         */
        private void writeAmrHead(OutputStream out) throws IOException
        {
            out.write('#');
            out.write('!');
            out.write('A');
            out.write('M');
            out.write('R');
            out.write('\n');
        }
    }
}
