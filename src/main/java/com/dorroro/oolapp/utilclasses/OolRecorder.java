/*
 * Records microphone audio to an MPEG-4/AAC file under the audio directory, using one
 * MediaRecorder per instance. An optional callback reports when a recording begins and ends. start
 * configures the recorder through init, then prepares and starts it. stop ends the recording and
 * passes on the file name only if an earlier start reached the recording stage. Static timestamps
 * shared by all instances give the elapsed seconds.
 */
package com.dorroro.oolapp.utilclasses;

import android.media.MediaRecorder;

import com.dorroro.oolapp.recording.model.RecordOolModel;
import com.dorroro.oolapp.util.Utility;
import com.dorroro.oolapp.util.voicerecordingvisualizer.RecordingSampler;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OolRecorder {

    public MediaRecorder mediaRecorder;
    private String filename;
    private OolRecorderCallbacks oolRecorderCallbacks;
    private boolean recordingSuccess;

    public boolean isMainOOLRecord = false;
    /**
     * These are static, so every instance shares them.
     */
    public static long fTimestamp = 0;
    public static long lTimestamp = 0;

    private OolRecorder() {
    }

    /**
     * toSeconds truncates, so a 2500 ms gap gives 2.
     */
    public static long timstampDiff(){
        long dif = lTimestamp - fTimestamp;
        return TimeUnit.MILLISECONDS.toSeconds(dif);
    }

    public static OolRecorder getInstance() {
        OolRecorder oolRecorder = new OolRecorder();
            oolRecorder.setMediaRecorder(new MediaRecorder());

        return oolRecorder;
    }

    public void setMediaRecorder(MediaRecorder mediaRecorder) {
        this.mediaRecorder = mediaRecorder;
    }

    public void setOolRecorderCallbacks(OolRecorderCallbacks oolRecorderCallbacks) {
        this.oolRecorderCallbacks = oolRecorderCallbacks;
    }


    /**
     * Throws IOException when prepareFile returns null. reset lets the same recorder be configured
     * again after an earlier recording. Audio source, output format, output file and encoder are
     * set in the order MediaRecorder requires.
     */
    private void init(String out_file) throws IOException {
        File audioFile = Utility.prepareFile(RecordOolModel.AUDIO_DIR + "/" + out_file);

        if (audioFile == null) {
            throw new IOException("OolRecorder - Cannot create audio file.");
        }

        filename = out_file;
        this.mediaRecorder.reset();
        this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        this.mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
        this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Mono audio at 128 kbps and 44.1 kHz.
        this.mediaRecorder.setAudioChannels(1);
        this.mediaRecorder.setAudioEncodingBitRate(128000);
        this.mediaRecorder.setAudioSamplingRate(44100);
    }

    public void start(String out_file) throws Exception {
        if(this.oolRecorderCallbacks != null)
            this.oolRecorderCallbacks.onPreRecord();

        init(out_file);
        this.mediaRecorder.prepare();
        this.mediaRecorder.start();

        if (isMainOOLRecord)
            RecordingSampler.mMediaRecorder = mediaRecorder;

        // Set only after start returns. It is never cleared afterwards, so later stop calls on
        // this instance also report.
        recordingSuccess = true;
    }

    public void stop() {
        try{
            if (this.mediaRecorder != null) {
                // MediaRecorder.stop throws a RuntimeException if recording has not properly
                // started. It is swallowed here so the post-record callback can still run.
                this.mediaRecorder.stop();
            }
        }catch(RuntimeException exception){ }

        if(this.recordingSuccess && this.oolRecorderCallbacks != null)
            this.oolRecorderCallbacks.onPostRecord(filename);
    }

    public  void  release(){
        mediaRecorder.release();

    }



    public interface OolRecorderCallbacks{
        public void onPreRecord();
        public void onPostRecord(String filename);
    }


}
