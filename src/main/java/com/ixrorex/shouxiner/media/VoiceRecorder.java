/*
 * Records microphone audio to a file on a background thread and reports progress to a listener.
 * startRecord picks a worker by record type: ARM reads 8 kHz mono 16-bit PCM through AudioRecord,
 * encodes it with AmrInputStream and writes an AMR file after its header, while MP3 hands capture
 * to MediaRecorder writing MPEG-4/AAC. Both workers loop until isStoping is set or the time limit
 * passes, emit volume at most about every 300 ms and elapsed seconds about every second, then
 * report the total in whole seconds. Listener calls are posted through a Handler to the thread
 * that created the recorder. The static isRecording flag admits one recording at a time and is
 * cleared by the worker when it ends.
 */
package com.ixrorex.shouxiner.media;

import android.media.AmrInputStream;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.ixrorex.common.CoderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VoiceRecorder {
    private static final String TAG = VoiceRecorder.class.getName();
    public enum RecordType{
        ARM,
        MP3
    }

    /**
     * Callbacks arrive on the Handler's thread; onComplete and onDurationChanged carry whole
     * seconds, and onVolumeChanged a log-scaled value whose formula differs between the two record
     * types.
     */
    public interface RecorderListener{
        void onStart();
        void onComplete(int dur);
        void onError(String error);
        void onDurationChanged(int dur);
        void onVolumeChanged(double volume);
    }
    RecordType mType;
    RecorderListener mRecorderListener;
    int mMaxDuration;
    String mOutFilePath;
    /**
     * Written by stopRecord on the caller's thread and read by the worker loop, so it is volatile;
     * startRecord resets it before each run.
     */
    volatile boolean isStoping = false;
    /**
     * Static, so it is shared by every VoiceRecorder instance: while any worker runs, startRecord
     * on any instance returns false.
     */
    static volatile boolean isRecording=false;
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper; the
     * recorder must be built on a thread that has one.
     */
    Handler mHandler = new Handler();
    public VoiceRecorder(){
        this(RecordType.ARM);
    }
    public VoiceRecorder(RecordType type){
        this.mType = type;
    }

    public void setRecordType(RecordType type){
        this.mType = type;
    }
    public RecordType getRecordType(){
        return this.mType;
    }
    public void setRecorderListener(RecorderListener listener){
        this.mRecorderListener = listener;
    }

    /**
     *
     * @param outFilePath 输出的文件
     * @param maxDuration 最大录音时长（秒）
     * @return 已在录音时返回 false，否则开始录音并返回 true
     */
    public boolean startRecord(String outFilePath,int maxDuration){
        // The path and limit are stored in fields before the thread starts because the worker
        // reads them from there.
        if(isRecording)return false;
        isRecording =true;
        isStoping= false;
        this.mOutFilePath  = outFilePath;
        this.mMaxDuration = maxDuration;
        // The type is read only here, so setRecordType during a recording does not affect the
        // running worker.
        Thread recordingThread = mType == RecordType.ARM? new Thread(new AmrRecorderRunnable()):
                new Thread(new Mp3RecorderRunnable());
        recordingThread.start();
        return true;
    }
    public void stopRecord(){
        // Only requests a stop: the worker ends its current loop pass, stops the device and posts
        // onComplete, and isRecording stays true until its finally block runs.
        isStoping= true;
    }
    public boolean isRecording(){
        return isRecording;
    }

    /**
     * Squares signed bytes, integer-divides the sum by len, then takes 10*log10 of the root; for
     * bytes {10, -10}, v=200, 200/2=100, sqrt=10, result 10. A buffer of zeros gives negative
     * infinity.
     */
    private double getPcmVolume(byte[] buffer,int len){
        int v = 0;
        // 将 buffer 内容取出，进行平方和运算
        for (int i = 0; i < len; i++) {
            v += buffer[i]*buffer[i];
        }

        // 平方和除以数据总长度，开方后换算为分贝
        double volume = Math.log10(Math.sqrt(v/len))*10;
        return volume;
    }
    /**
     * Reads len as pairs of little-endian bytes, so len is taken as even. Example: bytes {0x10,
     * 0x00} with len 2 give sample 16, v=16, 16/2/2=4, log10(4+1)*10 is about 6.99.
     */
    private double getPcmVolume2(byte[] buffer,int len){
        double v = 0;
        // 按 16 位小端采样取绝对值累加
        for (int i = 0; i <len; i+=2) {
            int test =  buffer[i+1]&0xFF;
            test =(test <<8);

            test +=(buffer[i]&0xFF);
            // Folds the upper half down: 0xFFFF becomes 0 and 0x8000 becomes 32767, so negative
            // samples count by magnitude.
            if(test>=32768){
                test = 65535- test;
            }
            v +=  Math.abs(test);

        }

        double volume = Math.log10((v/((double)len)/2)+1)*10;
        return volume;
    }

    /**
     * Each set helper checks for a listener on the worker thread and posts the call with the value
     * captured as final, so listeners never run on the recording thread.
     */
    private void setError(final String error){
        if(mRecorderListener!=null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onError(error);
                }
            });
        }
    }
    private void setDuration(final int sec){
        if(mRecorderListener!=null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onDurationChanged(sec);
                }
            });
        }
    }
    private void setStart(){
        if(mRecorderListener!=null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onStart();
                }
            });
        }
    }
    private void setVolume(final double vol){
        if(mRecorderListener!=null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onVolumeChanged(vol);
                }
            });
        }
    }
    private void setComplete(final int sec){
        if(mRecorderListener!=null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRecorderListener.onComplete(sec);
                }
            });
        }
    }
    /**
     *  MP3 类型录音，实际输出 MPEG-4/AAC
     */
    class Mp3RecorderRunnable implements Runnable{

        @Override
        public void run() {
            MediaRecorder record;
            record = new MediaRecorder();
            File recordFile= new File(mOutFilePath);
            try {
                if(!recordFile.exists() && !recordFile.createNewFile()){
                    setError("createNewFile fail ");
                    return;
                }
          /* 设置声音的来源 */
                record.setAudioSource(MediaRecorder.AudioSource.MIC);
          /* 设置输出的格式 */
                record.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);


                record.setAudioSamplingRate(44100);
          /* 设置音频编码器 */
                record.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                record.setAudioEncodingBitRate(96000);
                // 时长上限以毫秒计，多留 2 秒
                record.setMaxDuration((mMaxDuration +2) * 1000);
                record.setOutputFile(recordFile.getAbsolutePath());
          /* 准备录制 */
                record.prepare();
          /* 开始刻录 */
                record.start();
                setStart();
                long startTime,endTime,nowTime;
                startTime =System.currentTimeMillis();
                long lastRaiseVolumeTime = 0;
                long lastRaiseDurationTime=0;
                double volume=0;
                // The loop stops at exactly this limit; MediaRecorder's own limit, two seconds
                // later, only acts as a backstop.
                long maxDur = mMaxDuration*1000;
                while(!isStoping){
                    nowTime =System.currentTimeMillis();
                    long dur = nowTime -startTime;
                    if(dur>= maxDur)break;
                    // Fires on the first pass and then once more than 300 ms of recording have
                    // passed since the last report; getMaxAmplitude returns the peak since its
                    // previous call.
                    if((lastRaiseVolumeTime==0) ||(dur -lastRaiseVolumeTime)>300){
                        int test =record.getMaxAmplitude();
                        if(test>1){
                            // For a peak of 1000 this gives 20*3 = 60; peaks of 0 or 1 are passed
                            // through unchanged.
                            volume = 20 * Math.log10(test); //仅仅是公式
                        }
                        else volume = test;

                        setVolume(volume);
                        lastRaiseVolumeTime = dur;
                    }
                    if(lastRaiseDurationTime==0||(dur-lastRaiseDurationTime)>1000){
                        // Truncates, so 2500 ms reports 2 seconds.
                        int secs = (int) (dur)/1000;
                        setDuration(secs);
                        lastRaiseDurationTime = dur;
                    }
                }
                endTime = System.currentTimeMillis();
                long dur = (endTime-startTime);
                // A failing stop is only logged so that onComplete is still posted with the
                // measured length.
                try{
                    record.stop();
                }catch (Exception ex){ex.printStackTrace();}

                int secs = (int) (dur/1000);
                setComplete(secs);

            } catch (Exception e) {
                e.printStackTrace();
                setError(e.getMessage());
            }
            finally {
                // Runs even after the early return on createNewFile failure, so a failed start
                // never leaves isRecording set.
                isRecording=false;
                record.reset();
                record.release();
            }

        }
        private void writeAmrHead(OutputStream outputStream) throws IOException {
            //#!AMR\n
            outputStream.write('#');
            outputStream.write('!');
            outputStream.write('A');
            outputStream.write('M');
            outputStream.write('R');
            outputStream.write('\n');
        }
    }

    /**
     *  AMR录音
     */
    class AmrRecorderRunnable implements Runnable{
        @Override
        public void run() {
            FileOutputStream outputStream = null;
            AmrInputStream amrInputStream = null;
            AudioRecord audioRecord = null;
            try{
                // A negative size is the error code AudioRecord reports for unsupported
                // parameters.
                int audioRecordBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,AudioFormat.CHANNEL_IN_MONO  , AudioFormat.ENCODING_PCM_16BIT);
                if(audioRecordBufSize<0){
                    setError("getMinRecBufferSize fail: "+audioRecordBufSize);
                    return;
                }
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,  audioRecordBufSize);
                outputStream= new FileOutputStream(mOutFilePath,false);
                // The header goes out before any encoded frames so the file starts with the AMR
                // magic.
                writeAmrHead(outputStream);
                long startTime=0, endTime=0;
                // onStart is posted before startRecording, so the listener may hear of the start
                // slightly before capture begins.
                setStart();
                audioRecord.startRecording();
                startTime = System.currentTimeMillis();
                long maxDurTime =mMaxDuration*1000;
                // The size comes from the PCM minimum buffer but the buffer receives the encoded
                // bytes that amrInputStream.read returns.
                byte[] buffer = new byte[ audioRecordBufSize];
                amrInputStream = new AmrInputStream(new AudioRecordInputStream(audioRecord));
                long lastRaiseVolumeTime = 0;
                long lastRaiseDurationTime=0;
                while(!isStoping){
                    int len;
                    // A negative read (end of stream) ends the recording like a stop request.
                    // AmrInputStream returns 0 while its encoder has no frame ready yet (always on
                    // the first read), so 0 reads again; len > 0 for the volume calculation.
                    if((len=amrInputStream.read(buffer,0,buffer.length))<0)break;
                    if(len==0)continue;
                    long dur =System.currentTimeMillis()-startTime;
                    // Checked after the read, so the chunk read once the limit has passed is
                    // dropped, not written.
                    if(dur>=maxDurTime)break;
                    outputStream.write(buffer, 0, len);
                    if(lastRaiseVolumeTime==0||(dur-lastRaiseVolumeTime)>300){
                        // Computed on the same bytes just written; the len == 0 skip above keeps
                        // the division in getPcmVolume from using zero.
                        double vol = getPcmVolume(buffer,len);
                        setVolume(vol);
                        lastRaiseVolumeTime = dur;
                    }
                    if(lastRaiseDurationTime==0||(dur-lastRaiseDurationTime)>1000){
                        int secs = (int) (dur)/1000;
                        setDuration(secs);
                        lastRaiseDurationTime = dur;
                    }
                }
                endTime=System.currentTimeMillis();
                long dur = (endTime-startTime);
                try{
                    audioRecord.stop();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // Truncated like the progress reports: 4999 ms completes as 4 seconds.
                int secs = (int) (dur/1000);
                setComplete(secs);
            }
            catch(Exception ex){
                ex.printStackTrace();
                setError(ex.getMessage());
            }
            finally{
                // Clears the flag first, then closes the file stream and the encoder stream, and
                // releases AudioRecord only if construction got that far.
                isRecording=false;
                CoderHelper.close(outputStream);
                CoderHelper.close(amrInputStream);
                if(audioRecord!=null)
                    audioRecord.release();
            }
        }
        /**
         * Writes the six ASCII bytes of the AMR file header one at a time.
         */
        private void writeAmrHead(OutputStream outputStream) throws IOException {
            //#!AMR\n
            outputStream.write('#');
            outputStream.write('!');
            outputStream.write('A');
            outputStream.write('M');
            outputStream.write('R');
            outputStream.write('\n');
        }
    }
}
