/*
 * Draws a half-transparent gray layer over the whole screen, erases a centered square from it, and
 * marks that square's four corners with short L-shaped lines. The square, the screen size and all
 * three paints are set up once in the Context-only constructor, and onDraw reads them on every
 * draw. getVisibleRect hands out the same Rect that onDraw uses. The gray fill is drawn first and
 * the clearing paint second, so the square cuts a window through the gray.
 */
package com.beldetra.music.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.beldetra.music.R;
import com.beldetra.music.base.util.DisplayUtil;

public class CameraMaskView extends View {

    /**
     * Screen size in pixels; the height is increased by the navigation bar height after the square
     * is placed.
     */
    private int mScreenWidth, mScreenHeight;
    /**
     * Square window in view pixels, fixed at construction.
     */
    private Rect mVisibleRect;
    // 画边线的画笔
    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 画整个区域的画笔
    private Paint mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 画可视区域的画笔
    private Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraMaskView(Context context) {
        super(context);
        mScreenWidth = 0;
        mScreenHeight = 0;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Uses integer math: margin = width/16 and half side = margin*7, so the square is 14
        // margins wide and tall. For example, 1080x1920 gives margin 67 and the rect (67, 491,
        // 1005, 1429).
        mVisibleRect = new Rect(mScreenWidth / 16, mScreenHeight / 2 - mScreenWidth / 16 * 7, mScreenWidth / 16 * 15, mScreenHeight / 2 + mScreenWidth / 16 * 7);
        // The square is computed before this point, so adding the bar height only stretches the
        // gray fill and does not move the square.
        int navigationBarHeight = DisplayUtil.getNavigationBarHeight(context);
        if (navigationBarHeight > 0) {
            mScreenHeight = mScreenHeight + navigationBarHeight;
        }
        mLinePaint.setDither(true);
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.stroke_2dp));
        mLinePaint.setColor(context.getResources().getColor(R.color.activity_camera_mask_line));
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);

        mAreaPaint.setDither(true);
        mAreaPaint.setStyle(Paint.Style.FILL);
        mAreaPaint.setColor(Color.GRAY);
        // 127 out of 255 leaves the gray about half opaque.
        mAreaPaint.setAlpha(127);

        mRectPaint.setDither(true);
        mRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mRectPaint.setColor(Color.WHITE);
        mRectPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.stroke_1dp));
        mRectPaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR turns every pixel this paint covers transparent, so drawing the rect removes the
        // gray beneath it.
        mRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Sets no fields, so mVisibleRect stays null and the paints keep their defaults.
     */
    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, mScreenWidth, mScreenHeight, mAreaPaint);
        canvas.drawRect(mVisibleRect, mRectPaint);
        // Each corner arm is as long as the left margin, for example 67 px on a 1080-px-wide
        // screen.
        int lineLength = mVisibleRect.left;
        // Each pair of lines draws one corner's L: one horizontal arm and one vertical arm, both
        // pointing into the square.
        canvas.drawLine(mVisibleRect.left, mVisibleRect.top, mVisibleRect.left + lineLength, mVisibleRect.top, mLinePaint);
        canvas.drawLine(mVisibleRect.left, mVisibleRect.top, mVisibleRect.left, mVisibleRect.top + lineLength, mLinePaint);
        // Right-hand corners subtract the length so their arms point left, back into the square.
        canvas.drawLine(mVisibleRect.right, mVisibleRect.top, mVisibleRect.right - lineLength, mVisibleRect.top, mLinePaint);
        canvas.drawLine(mVisibleRect.right, mVisibleRect.top, mVisibleRect.right, mVisibleRect.top + lineLength, mLinePaint);
        canvas.drawLine(mVisibleRect.left, mVisibleRect.bottom, mVisibleRect.left + lineLength, mVisibleRect.bottom, mLinePaint);
        canvas.drawLine(mVisibleRect.left, mVisibleRect.bottom, mVisibleRect.left, mVisibleRect.bottom - lineLength, mLinePaint);
        canvas.drawLine(mVisibleRect.right, mVisibleRect.bottom, mVisibleRect.right - lineLength, mVisibleRect.bottom, mLinePaint);
        canvas.drawLine(mVisibleRect.right, mVisibleRect.bottom, mVisibleRect.right, mVisibleRect.bottom - lineLength, mLinePaint);
    }

    /**
     * Returns the field itself, so any change a caller makes to it also moves the square on the
     * next draw.
     */
    public Rect getVisibleRect() {
        return mVisibleRect;
    }
}
