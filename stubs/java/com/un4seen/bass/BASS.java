package com.un4seen.bass;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Stand-in for BASS (com.un4seen.bass.BASS), Un4seen's native audio engine with its DirectX 8
 * style effects, which the app loads from .so files. It does no audio: it keeps only the
 * functions and constants that Utility and DBMediaPlayer call, and answers what lets them carry
 * on: plugins load, init succeeds, a stream on an existing file gets a handle (> 0), effects and
 * syncs get handles, and a decoding channel has no data (it ends at once).
 */
public class BASS {

    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_ATTRIB_FREQ = 1;
    public static final int BASS_FX_DX8_ECHO = 3;
    public static final int BASS_FX_DX8_FLANGER = 4;
    public static final int BASS_FX_DX8_PARAMEQ = 7;
    public static final int BASS_FX_DX8_REVERB = 8;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public static class BASS_CHANNELINFO {
        public int freq;
        public int chans;
    }

    public static class BASS_DX8_REVERB {
        public float fInGain;
        public float fReverbMix;
        public float fReverbTime;
        public float fHighFreqRTRatio;
    }

    public static class BASS_DX8_PARAMEQ {
        public float fCenter;
        public float fBandwidth;
        public float fGain;
    }

    private static int lastHandle;

    private static synchronized int newHandle() {
        return ++lastHandle;
    }

    public static int BASS_PluginLoad(String file, int flags) {
        return newHandle();
    }

    public static boolean BASS_Init(int device, int freq, int flags) {
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return 0;
    }

    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        return new File(file).isFile() ? newHandle() : 0;
    }

    /** Reports 44100 Hz mono. */
    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        info.freq = 44100;
        info.chans = 1;
        return handle != 0;
    }

    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        return newHandle();
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        return handle != 0;
    }

    public static int BASS_ChannelSetFX(int handle, int type, int priority) {
        return newHandle();
    }

    public static boolean BASS_FXSetParameters(int handle, Object params) {
        return handle != 0;
    }

    /** -1: the channel has ended. */
    public static int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        return -1;
    }

    public static boolean BASS_StreamFree(int handle) {
        return handle != 0;
    }
}
