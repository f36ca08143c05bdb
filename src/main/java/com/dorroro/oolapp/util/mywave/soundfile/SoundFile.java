/*
 * create checks the path, then decode feeds the first audio track from a MediaExtractor into a
 * MediaCodec decoder and keeps every decoded byte in memory before viewing it as little-endian
 * shorts. Rate and channel count come from the track format, and are replaced when the decoder
 * reports a different output format. computeGains runs last, once the sample count is known. Since
 * the constructor is private, every instance create returns has its samples and gains set; any
 * exception during decoding is logged and turned into null.
 */
package com.dorroro.oolapp.util.mywave.soundfile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * An audio file decoded to 16-bit PCM with MediaExtractor and MediaCodec, plus one level per frame
 * of SAMPLES_PER_FRAME samples for the waveform. The app records AAC in MPEG-4 (under a .mp3
 * name) and plays the same files back from S3.
 */
public class SoundFile {

    public interface ProgressListener {
        /**
         * Called while decoding with the fraction done (0 to 1). Returning false stops decoding,
         * and create then returns null.
         */
        boolean reportProgress(double fractionComplete);
    }

    private static final String TAG = "SoundFile";
    /**
     * A frame covers 1024 samples per channel, so at 44100 Hz a frame lasts about 23 ms and a
     * second is about 43 frames.
     */
    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Each dequeue waits at most 10 ms (the codec takes microseconds), so the loop keeps
     * alternating between feeding input and draining output.
     */
    private static final long TIMEOUT_US = 10000;

    private int mSampleRate;
    private int mChannels;
    private int mNumSamples;
    private ShortBuffer mSamples;
    private int[] mFrameGains;

    private SoundFile() {
    }

    /**
     * Decodes the file at path. Returns null when the file cannot be read, holds no audio track,
     * cannot be decoded, decodes to nothing, or the listener stopped it.
     */
    public static SoundFile create(String path, ProgressListener progressListener) {
        File file = new File(path);
        // A missing or unreadable path returns null before any extractor or codec is built.
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        try {
            if (!soundFile.decode(file, progressListener)) {
                return null;
            }
        } catch (Exception e) {
            // Exceptions from the extractor or codec end up here, giving the same null as the
            // false returns of decode.
            Log.w(TAG, "cannot decode " + path, e);
            return null;
        }
        return soundFile;
    }

    private boolean decode(File file, ProgressListener listener) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(file.getAbsolutePath());
            MediaFormat format = null;
            // Only the first track whose MIME type starts with audio/ is selected; earlier
            // non-audio tracks are skipped and later audio tracks are ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            // Without rate and channel count the PCM could not be interpreted, so the file is
            // rejected before a codec is created.
            if (format == null
                    || !format.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                    || !format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                return false;
            }
            mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // At least 1 so the progress fraction never divides by zero; progress is measured in
            // compressed bytes fed in, not PCM produced.
            long fileSize = Math.max(1, file.length());
            long bytesRead = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            int idleOutputs = 0;
            // Grows to the largest output buffer seen and is reused, so copying does not allocate
            // for every buffer.
            byte[] chunk = new byte[0];

            while (!outputDone) {
                // Input is fed one buffer per pass; a negative size from readSampleData means the
                // extractor is dry, and the end is sent as an empty buffer carrying END_OF_STREAM.
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer in = inputBuffer(codec, inIndex);
                        in.clear();
                        int size = extractor.readSampleData(in, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                            bytesRead += size;
                            // A listener returning false aborts here; the finally block still
                            // stops and releases the codec and extractor.
                            if (listener != null
                                    && !listener.reportProgress(Math.min(1.0, (double) bytesRead / fileSize))) {
                                return false;
                            }
                        }
                    }
                }

                // Output is polled on every pass, even while input continues, so output buffers
                // are freed and the codec can accept more input.
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    idleOutputs = 0;
                    if (info.size > 0) {
                        ByteBuffer out = outputBuffer(codec, outIndex);
                        // The data sits at info.offset for info.size bytes; setting position and
                        // limit makes get copy exactly that range.
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        if (chunk.length < info.size) {
                            chunk = new byte[info.size];
                        }
                        out.get(chunk, 0, info.size);
                        pcm.write(chunk, 0, info.size);
                    }
                    // Each dequeued output buffer is released, empty ones too, or the codec would
                    // run out of buffers.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // These values describe the PCM actually collected, so they override what the
                    // track format declared.
                    MediaFormat out = codec.getOutputFormat();
                    if (out.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        mSampleRate = out.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (out.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        mChannels = out.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                } else if (inputDone && ++idleOutputs > 100) {
                    // a decoder that never signals the end after its input ended
                    outputDone = true;
                }
            }

            byte[] bytes = pcm.toByteArray();
            // Decoding to less than one sample per channel counts as failure; for stereo that is
            // fewer than 4 bytes.
            if (mSampleRate <= 0 || mChannels <= 0 || bytes.length < 2 * mChannels) {
                return false;
            }
            // The bytes are viewed, not copied, so mSamples holds the interleaved values and its
            // capacity counts all channels together.
            mSamples = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            // Integer division drops a trailing partial sample: 10 or 11 shorts in stereo both
            // give 5 samples per channel.
            mNumSamples = mSamples.capacity() / mChannels;
            computeGains();
            if (listener != null) {
                // Its return value is ignored, since decoding has already finished.
                listener.reportProgress(1.0);
            }
            return true;
        } finally {
            // stop throws IllegalStateException if the codec never started, for example when
            // configure failed; release still runs.
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * From Lollipop on, buffers are fetched by index; older releases fall back to the deprecated
     * array accessors.
     */
    @SuppressWarnings("deprecation")
    private static ByteBuffer inputBuffer(MediaCodec codec, int index) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? codec.getInputBuffer(index) : codec.getInputBuffers()[index];
    }

    @SuppressWarnings("deprecation")
    private static ByteBuffer outputBuffer(MediaCodec codec, int index) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? codec.getOutputBuffer(index) : codec.getOutputBuffers()[index];
    }

    /**
     * The level of a frame is the root mean square of its samples over all channels (0 to 32767).
     */
    private void computeGains() {
        // A frame spans 1024 × channels interleaved values; the last may be shorter and is
        // averaged over its own values only, e.g. 2500 mono samples give 3 frames, the last
        // holding 452.
        int numFrames = getNumFrames();
        mFrameGains = new int[numFrames];
        int valuesPerFrame = SAMPLES_PER_FRAME * mChannels;
        int total = mNumSamples * mChannels;
        for (int frame = 0; frame < numFrames; frame++) {
            int start = frame * valuesPerFrame;
            int end = Math.min(total, start + valuesPerFrame);
            double sum = 0;
            for (int i = start; i < end; i++) {
                double v = mSamples.get(i);
                sum += v * v;
            }
            // For frames counted by getNumFrames start is always below end, so this guard never
            // picks 0 for them.
            mFrameGains[frame] = end > start ? (int) Math.sqrt(sum / (end - start)) : 0;
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    /** Samples per channel. */
    public int getNumSamples() {
        return mNumSamples;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        // Rounds up, so a trailing partial frame still gets a level: 2049 samples give 3 frames.
        return (mNumSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
    }

    public int[] getFrameGains() {
        // The internal array itself is returned, so callers share it with this object.
        return mFrameGains;
    }

    /** The interleaved 16-bit PCM, read-only, positioned at 0. */
    public ShortBuffer getSamples() {
        // Each call gets a fresh read-only view with its own position, so one caller moving it
        // leaves others and this object untouched.
        ShortBuffer samples = mSamples.asReadOnlyBuffer();
        samples.rewind();
        return samples;
    }
}
