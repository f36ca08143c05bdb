package com.dorroro.oolapp.util.voicerecordingvisualizer;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples the level of the recording in progress every sampling interval, on the main thread,
 * and hands it (0 to 100) to the volume listener and to every linked VisualizerView. The
 * recorder is mMediaRecorder, set by OolRecorder once its recording starts; until then, and once it
 * has stopped, the level is 0.
 */
public class RecordingSampler {

    public interface CalculateVolumeListener {
        void onCalculateVolume(int volume);
    }

    private static final int MAX_AMPLITUDE = 32767;

    public static MediaRecorder mMediaRecorder;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<VisualizerView> mVisualizerViews = new ArrayList<>();
    private CalculateVolumeListener mVolumeListener;
    private int mSamplingInterval = 100;
    private boolean mIsRecording;

    private final Runnable mSample = new Runnable() {
        @Override
        public void run() {
            if (!mIsRecording) {
                return;
            }
            int volume = currentVolume();
            if (mVolumeListener != null) {
                mVolumeListener.onCalculateVolume(volume);
            }
            for (VisualizerView view : mVisualizerViews) {
                view.receive(volume);
            }
            mHandler.postDelayed(this, mSamplingInterval);
        }
    };

    public void setVolumeListener(CalculateVolumeListener volumeListener) {
        mVolumeListener = volumeListener;
    }

    public void setSamplingInterval(int samplingInterval) {
        mSamplingInterval = samplingInterval;
    }

    public void link(VisualizerView visualizerView) {
        if (!mVisualizerViews.contains(visualizerView)) {
            mVisualizerViews.add(visualizerView);
        }
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void startRecording() {
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        for (VisualizerView view : mVisualizerViews) {
            view.clear();
        }
        mHandler.postDelayed(mSample, mSamplingInterval);
    }

    public void stopRecording() {
        mIsRecording = false;
        mHandler.removeCallbacks(mSample);
    }

    private static int currentVolume() {
        MediaRecorder recorder = mMediaRecorder;
        if (recorder == null) {
            return 0;
        }
        try {
            // the largest amplitude since the last call
            return Math.min(100, recorder.getMaxAmplitude() * 100 / MAX_AMPLITUDE);
        } catch (RuntimeException e) {
            // not recording (yet or any more)
            return 0;
        }
    }
}
