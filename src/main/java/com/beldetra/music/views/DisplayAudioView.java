package com.beldetra.music.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.beldetra.music.R;

import java.util.Arrays;

/**
 * Bars that follow the voice volume: each invalidateView adds a bar on the right and moves the
 * older ones left. Bars are divider wide with a divider gap; a bar of height h > 0 is (h + 1) dividers
 * long, centred vertically, at most the view's height.
 */
public class DisplayAudioView extends View {

    private int mWidth;
    private int mHeight;
    private int mDivider = 1;
    /** Bar heights, oldest first. */
    private int[] mBars;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DisplayAudioView(Context context, int width, int height) {
        super(context);
        mWidth = width;
        mHeight = height;
        mPaint.setColor(context.getResources().getColor(R.color.white));
        setDivider(1);
    }

    public void setDivider(int divider) {
        mDivider = Math.max(1, divider);
        // Each bar and its gap take 2 dividers. For example, width 100 and divider 2 give 25 bars.
        // Earlier bars are cleared.
        mBars = new int[Math.max(1, mWidth / (2 * mDivider))];
        invalidate();
    }

    public void invalidateView(int height) {
        // This shifts left by one and drops the oldest bar; with a single bar nothing moves.
        System.arraycopy(mBars, 1, mBars, 0, mBars.length - 1);
        mBars[mBars.length - 1] = height;
        invalidate();
    }

    public void reset() {
        Arrays.fill(mBars, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // the row of bars is centred horizontally
        int left = (getWidth() - (mBars.length * 2 - 1) * mDivider) / 2;
        for (int i = 0; i < mBars.length; i++) {
            if (mBars[i] > 0) {
                // For example, height 3 and divider 2 give 8 px, capped at mHeight and split
                // evenly above and below the centre.
                float half = Math.min(mHeight, (mBars[i] + 1) * mDivider) / 2f;
                int x = left + i * 2 * mDivider;
                canvas.drawRect(x, centerY - half, x + mDivider, centerY + half, mPaint);
            }
        }
    }
}
