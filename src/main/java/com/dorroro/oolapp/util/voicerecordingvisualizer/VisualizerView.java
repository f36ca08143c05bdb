package com.dorroro.oolapp.util.voicerecordingvisualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the recording levels it is fed (0 to 100) as bars, the newest on the right, each bar
 * mirrored about the middle.
 */
public class VisualizerView extends View {

    private static final int BAR_WIDTH_DP = 3;
    private static final int GAP_DP = 2;

    private final Paint mPaint = new Paint();
    private final int[] mLevels = new int[128];
    private int mCount;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(47, 128, 237));
    }

    /** Adds a level; the oldest drops off once the history is full. */
    public void receive(int volume) {
        if (mCount == mLevels.length) {
            System.arraycopy(mLevels, 1, mLevels, 0, mLevels.length - 1);
            mCount--;
        }
        mLevels[mCount++] = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    public void clear() {
        mCount = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float barWidth = BAR_WIDTH_DP * density;
        float step = barWidth + GAP_DP * density;
        float center = getHeight() / 2f;
        float right = getWidth();
        for (int i = mCount - 1; i >= 0 && right - barWidth >= 0; i--) {
            float half = Math.max(density, mLevels[i] / 100f * center);
            canvas.drawRect(right - barWidth, center - half, right, center + half, mPaint);
            right -= step;
        }
    }
}
