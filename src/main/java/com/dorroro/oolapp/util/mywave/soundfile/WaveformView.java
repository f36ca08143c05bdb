/*
 * recomputeHeights turns the SoundFile's frame gains into heights, and setSoundFile clears them,
 * so a new file draws no bars until heights are recomputed. The owner sets selection, offset and
 * playback position in pixels, which are frame indices, and the conversion helpers map pixels to
 * time through the sample rate over 1024 samples per frame. onDraw reads only this state: the
 * centre line, one bar per visible frame, the playback line, then the listener callback.
 */
package com.dorroro.oolapp.util.mywave.soundfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a SoundFile's levels, one pixel per frame, scrolled by an offset, with the selection
 * brighter and the playback position as a line. After each draw it calls the listener's
 * waveformDraw, which drives the owner's animation.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformDraw();
    }

    private final Paint mSelectedPaint = new Paint();
    private final Paint mUnselectedPaint = new Paint();
    private final Paint mPlaybackPaint = new Paint();
    private final Paint mCenterPaint = new Paint();

    private WaveformListener mListener;
    private SoundFile mSoundFile;
    /** Level of each frame, 0 to 1; null until recomputeHeights. */
    private float[] mHeights;
    /**
     * Scaled by this, bars stop 2 density-scaled pixels short of the top and bottom edges.
     */
    private float mDensity = 1;
    private int mSelectionStart;
    private int mSelectionEnd;
    /**
     * Frame index drawn at x = 0; selection bounds and playback position are frame indices too,
     * with the selection end exclusive.
     */
    private int mOffset;
    private int mPlaybackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        mSelectedPaint.setColor(Color.rgb(47, 128, 237));
        mUnselectedPaint.setColor(Color.rgb(160, 196, 245));
        mPlaybackPaint.setColor(Color.WHITE);
        mCenterPaint.setColor(Color.rgb(120, 120, 120));
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    public boolean hasSoundFile() {
        return mSoundFile != null;
    }

    public void setSoundFile(SoundFile soundFile) {
        mSoundFile = soundFile;
        mHeights = null;
    }

    public boolean isInitialized() {
        return mHeights != null;
    }

    /** There is one zoom level: a pixel per frame. */
    public int getZoomLevel() {
        return 0;
    }

    /**
     * Scales the frame levels to 0..1 against the loudest frames (the 99th percentile, so a click
     * does not flatten the rest), smoothing each with its neighbours.
     */
    public void recomputeHeights(float density) {
        mDensity = density;
        if (mSoundFile == null) {
            return;
        }
        int[] gains = mSoundFile.getFrameGains();
        int n = gains.length;
        // Each gain is averaged with the neighbours it has: gains 0, 300, 0 smooth to 150, 100,
        // 150.
        float[] smooth = new float[n];
        for (int i = 0; i < n; i++) {
            float sum = gains[i];
            int count = 1;
            if (i > 0) {
                sum += gains[i - 1];
                count++;
            }
            if (i < n - 1) {
                sum += gains[i + 1];
                count++;
            }
            smooth[i] = sum / count;
        }
        float[] sorted = smooth.clone();
        java.util.Arrays.sort(sorted);
        // The value at index floor(n × 0.99) of the sorted list: with 200 frames that is index
        // 198, and anything louder is clipped to 1.
        float top = n == 0 ? 0 : sorted[Math.min(n - 1, (int) (n * 0.99))];
        // Silent audio, or no frames, gives 0; using 1 avoids dividing by zero and leaves every
        // height at 0.
        if (top <= 0) {
            top = 1;
        }
        mHeights = new float[n];
        for (int i = 0; i < n; i++) {
            mHeights[i] = Math.min(1f, smooth[i] / top);
        }
    }

    public int maxPos() {
        return mHeights == null ? 0 : mHeights.length;
    }

    private double framesPerSecond() {
        return mSoundFile == null ? 0 : (double) mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame();
    }

    public int secondsToPixels(double seconds) {
        // Pixels are frames, so at 44100 Hz 2 seconds give 2 × 44100 / 1024 ≈ 86.13, rounded to
        // 86.
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * framesPerSecond() / 1000.0 + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        double fps = framesPerSecond();
        // Without a sound file the rate is 0, and 0 seconds is returned rather than dividing by
        // zero.
        return fps == 0 ? 0 : pixels / fps;
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    public void setParameters(int start, int end, int offset) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
    }

    /** The playback position in pixels, or -1 for none. */
    public void setPlayback(int pos) {
        mPlaybackPos = pos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        canvas.drawLine(0, center, width, center, mCenterPaint);
        if (mHeights != null) {
            float half = center - 2 * mDensity;
            for (int x = 0; x < width; x++) {
                int i = mOffset + x;
                if (i < 0) {
                    continue;
                }
                if (i >= mHeights.length) {
                    break;
                }
                // Each frame is drawn at least 1 pixel either side of the centre, so silence still
                // shows.
                float h = Math.max(1, mHeights[i] * half);
                Paint paint = i >= mSelectionStart && i < mSelectionEnd ? mSelectedPaint : mUnselectedPaint;
                canvas.drawLine(x, center - h, x, center + h, paint);
            }
            if (mPlaybackPos >= 0) {
                // The playback line is only drawn once heights exist; a position outside the view
                // lands off-canvas and is not seen.
                int x = mPlaybackPos - mOffset;
                canvas.drawLine(x, 0, x, height, mPlaybackPaint);
            }
        }
        if (mListener != null) {
            // Called on every draw, including those before heights exist.
            mListener.waveformDraw();
        }
    }
}
