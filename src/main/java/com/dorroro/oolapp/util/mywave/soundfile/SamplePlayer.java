package com.dorroro.oolapp.util.mywave.soundfile;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ShortBuffer;

/**
 * Plays a SoundFile's PCM through an AudioTrack. The voice changer plays the same samples at
 * another rate: the track runs at the file's rate times freq / NORMAL_FREQ, so "Normal" (11025)
 * sounds as recorded and a higher freq plays faster and higher, a lower one slower and deeper.
 * Positions are in milliseconds of the file. The position is what the track has played, and
 * never more than the time the playback has run at the track's rate, since a track that takes
 * data without blocking must not be ahead of the clock. onCompletion comes on the main thread.
 */
public class SamplePlayer {

    public interface OnCompletionListener {
        void onCompletion();
    }

    /** The changer frequency that plays at the file's own rate. */
    public static final int NORMAL_FREQ = 11025;
    private static final String TAG = "SamplePlayer";
    private static final int MIN_RATE = 4000;
    private static final int MAX_RATE = 192000;

    private static final int STOPPED = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    private final ShortBuffer mSamples;
    private final int mSampleRate;
    private final int mChannels;
    private final int mNumSamples;
    private final int mPlaybackRate;
    private final int mBufferFrames;
    private final AudioTrack mAudioTrack;
    private final short[] mBuffer;
    private final byte[] mBytes;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();

    private OnCompletionListener mListener;
    private Thread mPlayThread;
    private volatile int mState = STOPPED;
    /** Sample where the current run started, and where a stopped player stands. */
    private int mStartSample;
    private volatile int mFramesWritten;
    private int mHeadBase;
    private long mClockRunNanos;
    private long mResumedAt;

    /**
     * @param freq        the chosen changer's entry of ChangerAdapter.changersFreq
     * @param fileLength  size in bytes of the file the SoundFile was decoded from; the decoded
     *                    samples give the length, so it is only logged
     * @param applyChanger true plays at the changer's rate, false at the file's own rate
     */
    public SamplePlayer(SoundFile soundFile, int freq, long fileLength, boolean applyChanger) {
        mSamples = soundFile.getSamples();
        mSampleRate = soundFile.getSampleRate();
        mChannels = soundFile.getChannels();
        mNumSamples = soundFile.getNumSamples();
        long rate = applyChanger ? (long) mSampleRate * freq / NORMAL_FREQ : mSampleRate;
        mPlaybackRate = (int) Math.max(MIN_RATE, Math.min(MAX_RATE, rate));
        Log.d(TAG, fileLength + " bytes, " + mNumSamples + " samples at " + mPlaybackRate + " Hz");

        int channelConfig = mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBytes = AudioTrack.getMinBufferSize(mPlaybackRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // at least a tenth of a second
        int bytes = Math.max(minBytes, mPlaybackRate / 10 * mChannels * 2);
        mBufferFrames = bytes / (mChannels * 2);
        mBuffer = new short[mBufferFrames * mChannels];
        mBytes = new byte[mBuffer.length * 2];
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mPlaybackRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, mBufferFrames * mChannels * 2, AudioTrack.MODE_STREAM);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mListener = listener;
    }

    public boolean isPlaying() {
        return mState == PLAYING;
    }

    public boolean isPaused() {
        return mState == PAUSED;
    }

    public void start() {
        synchronized (mLock) {
            if (mState == PLAYING) {
                return;
            }
            if (mState == PAUSED) {
                mResumedAt = System.nanoTime();
                mState = PLAYING;
                mAudioTrack.play();
                mLock.notifyAll();
                return;
            }
            if (mStartSample >= mNumSamples) {
                mStartSample = 0;
            }
            mAudioTrack.flush();
            mHeadBase = mAudioTrack.getPlaybackHeadPosition();
            mFramesWritten = 0;
            mClockRunNanos = 0;
            mResumedAt = System.nanoTime();
            mState = PLAYING;
            mAudioTrack.play();
            final int from = mStartSample;
            mPlayThread = new Thread("SamplePlayer") {
                public void run() {
                    play(this, from);
                }
            };
            mPlayThread.start();
        }
    }

    public void pause() {
        synchronized (mLock) {
            if (mState == PLAYING) {
                mClockRunNanos += System.nanoTime() - mResumedAt;
                mState = PAUSED;
                mAudioTrack.pause();
            }
        }
    }

    public void stop() {
        Thread thread;
        synchronized (mLock) {
            if (mState == STOPPED) {
                return;
            }
            mStartSample = currentSample();
            mState = STOPPED;
            mLock.notifyAll();
            thread = mPlayThread;
            mPlayThread = null;
            mAudioTrack.pause();
            mAudioTrack.flush();
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void release() {
        stop();
        mAudioTrack.release();
    }

    /** Moves to msec of the file; a playing player goes on from there. */
    public void seekTo(int msec) {
        boolean wasPlaying = mState == PLAYING;
        stop();
        mStartSample = (int) Math.max(0, Math.min(mNumSamples, (long) msec * mSampleRate / 1000));
        if (wasPlaying) {
            start();
        }
    }

    /** The position in milliseconds of the file. */
    public int getCurrentPosition() {
        synchronized (mLock) {
            return (int) ((long) currentSample() * 1000 / mSampleRate);
        }
    }

    private int currentSample() {
        if (mState == STOPPED) {
            return mStartSample;
        }
        long byClock = clockFrames();
        long byTrack = Math.min(mFramesWritten, mAudioTrack.getPlaybackHeadPosition() - mHeadBase);
        return (int) Math.min(mNumSamples, mStartSample + Math.max(0, Math.min(byClock, byTrack)));
    }

    /** Frames the playback has run for, at the track's rate, pauses left out. */
    private long clockFrames() {
        long nanos = mClockRunNanos + (mState == PLAYING ? System.nanoTime() - mResumedAt : 0);
        return nanos * mPlaybackRate / 1000000000L;
    }

    private void play(Thread self, int from) {
        ShortBuffer samples = mSamples.duplicate();
        int sample = from;
        while (sample < mNumSamples) {
            synchronized (mLock) {
                while (mState == PAUSED && mPlayThread == self) {
                    waitLock(0);
                }
                if (mPlayThread != self) {
                    return;
                }
            }
            int frames = Math.min(mBufferFrames, mNumSamples - sample);
            samples.position(sample * mChannels);
            samples.get(mBuffer, 0, frames * mChannels);
            // 16-bit PCM as bytes in the device's (little-endian) order
            for (int i = 0; i < frames * mChannels; i++) {
                mBytes[2 * i] = (byte) mBuffer[i];
                mBytes[2 * i + 1] = (byte) (mBuffer[i] >> 8);
            }
            int written = mAudioTrack.write(mBytes, 0, frames * mChannels * 2);
            if (written < 0) {
                Log.w(TAG, "AudioTrack.write: " + written);
                break;
            }
            int framesWritten = written / (mChannels * 2);
            sample += framesWritten;
            mFramesWritten += framesWritten;
            // keep no more than one buffer ahead of the clock
            synchronized (mLock) {
                while (mPlayThread == self && mState == PLAYING
                        && currentSample() < mStartSample + mFramesWritten - mBufferFrames) {
                    waitLock(10);
                }
            }
        }
        // let the written data play out (a track whose head stops short ends a second later)
        synchronized (mLock) {
            int end = Math.min(mNumSamples, mStartSample + mFramesWritten);
            while (mPlayThread == self && (mState == PAUSED || (currentSample() < end
                    && clockFrames() < mFramesWritten + mPlaybackRate))) {
                waitLock(10);
            }
            if (mPlayThread != self) {
                return;
            }
            mStartSample = mNumSamples;
            mState = STOPPED;
            mPlayThread = null;
            mAudioTrack.stop();
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }
        });
    }

    private void waitLock(long millis) {
        try {
            mLock.wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
