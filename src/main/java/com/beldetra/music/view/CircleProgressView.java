/*
 * Draws a progress ring: a full circle in one paint, with an arc over it whose sweep follows the
 * progress value. The geometry and paint styles are set up on the first draw, when the view's size
 * is known, and are kept for later draws. setProgress stores the value and posts a message to the
 * handler, which asks for a redraw, so onDraw recomputes the sweep. The color and width setters
 * change the shared paints, so their changes show on the next draw.
 */
package com.beldetra.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class CircleProgressView extends View {

    private final float WIDTH = 20;
    /**
     * Starts at the default width. setRingWidth overwrites it along with both paints, and init
     * copies it into both paints on the first draw.
     */
    private float mRingWidth = WIDTH;

    /**
     * Makes sure init runs only once, on the first onDraw.
     */
    private boolean mIsCalledOnDraw = false;
    private float mProgress;
    private float mCx;
    private float mCy;
    private float mRadius;
    private Paint mArcPaint = new Paint();
    private Paint mPointPaint;
    private float mSweepAngle;         //设置扇形的角度
    private RectF mOval = new RectF();
    private Paint mCirclePaint = new Paint();

    /**
     *  动态设置转动角度
     */
    private static final int WHAT = 0x0123;
    private static final float ANGLE = 360f;

    public CircleProgressView(Context context) {
        super(context);
        mPointPaint = new Paint();

        // Any message, whatever its code, only schedules a redraw.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                postInvalidate();
            }

        };
    }

    private Handler mHandler;

    private void init(){

        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setColor(Color.parseColor("#00ffc0"));
        mPointPaint.setDither(true);
        mPointPaint.setStrokeWidth(10);
        mPointPaint.setStrokeCap(Paint.Cap.ROUND);

        mArcPaint.setStyle(Paint.Style.STROKE);
        /*设置圆环的宽度*/
        mArcPaint.setStrokeWidth(mRingWidth);
        /*抗锯齿*/
        mArcPaint.setAntiAlias(true);
        /*防抖动*/
        mArcPaint.setDither(true);

        mArcPaint.setStrokeCap(Paint.Cap.ROUND);

        int cx;
        int maxR;
        // Uses the smaller side as the diameter. For example, 200 wide by 300 high gives cx 100,
        // maxR 90 and an oval from (10,10) to (190,190). Both centre coordinates are cx, so the
        // ring sits in the top-left square.
        if (getWidth() > getHeight()){
            cx = getHeight()/2;
        }else {
            cx = getWidth() / 2;
        }

        // Throws from onDraw when the smaller side is under 2 pixels, because integer division
        // then makes cx 0.
        if (cx == 0)
            throw new IllegalArgumentException("width or height cann't be 0");

        maxR = cx-10;
        mOval.set(cx - maxR, cx - maxR , cx + maxR, cx + maxR);
        mCirclePaint.setDither( true );
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mRingWidth);

        mCx = cx;
        mCy = cx;
        mRadius = maxR;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mIsCalledOnDraw){
            mIsCalledOnDraw = true;
            init();
        }
        // Progress is a fraction of a turn: 0.25 gives 90 degrees and 1 gives a full circle. The
        // arc is drawn clockwise starting from the top (-90).
        mSweepAngle = mProgress * ANGLE;
        canvas.drawCircle(mCx,mCy,mRadius,mCirclePaint);
        canvas.drawArc(mOval, -90, mSweepAngle, false, mArcPaint);
    }

    public void setInnerColor(int innerColor){
    }

    public void setRingColor(int ringColor){
        mCirclePaint.setColor(ringColor);
    }

    /**
     * Setting arc colors
     */
    public void setRingProgressColor(int arcColor){
        mArcPaint.setColor(arcColor);
    }

    /**
     * Width of setting circle
     */
    public void setRingWidth (float width){
        mRingWidth = width;
        mCirclePaint.setStrokeWidth(width);
        mArcPaint.setStrokeWidth(width);
    }

    /**
     * Setting arc gradient colors
     */
    public void setRingProgressGradientColor(int startColor, int endColor){

        // The gradient runs from the top-left corner to the bottom-right corner of the view's size
        // at the time of the call, and it replaces the arc's solid color.
        mArcPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(), startColor,
                endColor, Shader.TileMode.MIRROR));
    }

    public void setProgress (float progress){
        mProgress = progress;
        // The handler turns this into a redraw, and onDraw then rebuilds the sweep angle from the
        // new value.
        mHandler.sendEmptyMessage(WHAT);
    }
}
