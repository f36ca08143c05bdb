package com.dorroro.oolapp.voicechanger.basseffect;

import android.util.Log;

import com.un4seen.bass.BASS;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A voice file opened with BASS: prepareAudio opens it for playing, initMediaToSave as a
 * decoding channel for saveToFile. Reverb, flanger, echo and eq are BASS effects on the channel.
 * Pitch (semitones) and rate change the speed the samples are played at, as the voice changer
 * does: the channel's frequency while playing, the rate in the saved WAV's header. Reverse is
 * applied to the saved samples.
 */
public class DBMediaPlayer {

    private static final String TAG = "DBMediaPlayer";
    private static final int NO_SOUND_DEVICE = 0;
    private static final int DEFAULT_DEVICE = -1;

    private final String mMediaPath;
    private IDBMediaListener mListener;
    private int mChannel;
    private int mFreq = 44100;
    private int mChans = 1;
    private boolean mReverse;
    private int mPitch;
    private float mRate = 1f;

    public DBMediaPlayer(String path) {
        mMediaPath = path;
    }

    public void setOnDBMediaListener(IDBMediaListener listener) {
        mListener = listener;
    }

    /** Opens the file for playing on the default output; false (and onMediaError) on failure. */
    public boolean prepareAudio() {
        if (!open(DEFAULT_DEVICE, 0)) {
            if (mListener != null) {
                mListener.onMediaError();
            }
            return false;
        }
        BASS.BASS_ChannelSetSync(mChannel, BASS.BASS_SYNC_END, 0, new BASS.SYNCPROC() {
            @Override
            public void SYNCPROC(int handle, int channel, int data, Object user) {
                if (mListener != null) {
                    mListener.onMediaCompletion();
                }
            }
        }, null);
        return true;
    }

    /** Opens the file as a decoding channel; no output device is needed. */
    public boolean initMediaToSave() {
        return open(NO_SOUND_DEVICE, BASS.BASS_STREAM_DECODE);
    }

    private boolean open(int device, int flags) {
        if (!BASS.BASS_Init(device, 44100, 0) && BASS.BASS_ErrorGetCode() != BASS.BASS_ERROR_ALREADY) {
            Log.w(TAG, "BASS_Init: " + BASS.BASS_ErrorGetCode());
            return false;
        }
        mChannel = BASS.BASS_StreamCreateFile(mMediaPath, 0, 0, flags);
        if (mChannel == 0) {
            Log.w(TAG, "cannot open " + mMediaPath + ": " + BASS.BASS_ErrorGetCode());
            return false;
        }
        BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
        if (BASS.BASS_ChannelGetInfo(mChannel, info)) {
            mFreq = info.freq;
            mChans = info.chans;
        }
        return true;
    }

    public void setReverse(boolean reverse) {
        mReverse = reverse;
    }

    public void setAudioPitch(int semitones) {
        mPitch = semitones;
        applySpeed();
    }

    public void setAudioRate(float rate) {
        mRate = rate;
        applySpeed();
    }

    private int playedFreq() {
        return Math.round(mFreq * mRate * (float) Math.pow(2, mPitch / 12.0));
    }

    private void applySpeed() {
        if (mChannel != 0) {
            BASS.BASS_ChannelSetAttribute(mChannel, BASS.BASS_ATTRIB_FREQ, playedFreq());
        }
    }

    /** {in gain dB, reverb mix dB, reverb time ms, high-frequency ratio}; null for none. */
    public void setAudioReverb(float[] reverb) {
        if (mChannel == 0 || reverb == null || reverb.length < 4) {
            return;
        }
        BASS.BASS_DX8_REVERB params = new BASS.BASS_DX8_REVERB();
        params.fInGain = reverb[0];
        params.fReverbMix = reverb[1];
        params.fReverbTime = reverb[2];
        params.fHighFreqRTRatio = reverb[3];
        BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(mChannel, BASS.BASS_FX_DX8_REVERB, 0), params);
    }

    public void setFlangerEffect(boolean flanger) {
        if (mChannel != 0 && flanger) {
            BASS.BASS_ChannelSetFX(mChannel, BASS.BASS_FX_DX8_FLANGER, 0);
        }
    }

    public void setAudioEcho(boolean echo) {
        if (mChannel != 0 && echo) {
            BASS.BASS_ChannelSetFX(mChannel, BASS.BASS_FX_DX8_ECHO, 0);
        }
    }

    /** {centre Hz, bandwidth semitones, gain dB}; null for none. */
    public void setAudioEQ(float[] eq) {
        if (mChannel == 0 || eq == null || eq.length < 3) {
            return;
        }
        BASS.BASS_DX8_PARAMEQ params = new BASS.BASS_DX8_PARAMEQ();
        params.fCenter = eq[0];
        params.fBandwidth = eq[1];
        params.fGain = eq[2];
        BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(mChannel, BASS.BASS_FX_DX8_PARAMEQ, 0), params);
    }

    /**
     * Decodes the whole channel (with its effects) and writes it as a 16-bit WAV file whose rate
     * is the changed speed. Needs initMediaToSave.
     */
    public boolean saveToFile(String path) {
        if (mChannel == 0) {
            return false;
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocateDirect(65536);
        byte[] bytes = new byte[buffer.capacity()];
        int n;
        while ((n = BASS.BASS_ChannelGetData(mChannel, buffer, buffer.capacity())) > 0) {
            buffer.rewind();
            buffer.get(bytes, 0, n);
            buffer.clear();
            pcm.write(bytes, 0, n);
        }
        byte[] data = pcm.toByteArray();
        int blockAlign = 2 * mChans;
        if (mReverse) {
            byte[] reversed = new byte[data.length - data.length % blockAlign];
            for (int i = 0; i < reversed.length; i += blockAlign) {
                System.arraycopy(data, i, reversed, reversed.length - blockAlign - i, blockAlign);
            }
            data = reversed;
        }
        int rate = playedFreq();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) mChans)
                .putInt(rate).putInt(rate * blockAlign).putShort((short) blockAlign).putShort((short) 16);
        header.put("data".getBytes()).putInt(data.length);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(header.array());
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void releaseAudio() {
        if (mChannel != 0) {
            BASS.BASS_StreamFree(mChannel);
            mChannel = 0;
        }
    }
}
