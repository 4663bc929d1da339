/*
 * Draws a bitmap cropped to a circle, centred horizontally, with a cyan ring around it. Each
 * onDraw scales the stored bitmap to half the view's height and masks it round. It then stretches
 * the result into a square inset by the ring width and strokes the ring over its edge.
 * invalidate(Bitmap) swaps the image and schedules that redraw.
 */
package com.beldetra.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class CircleView extends View {

    /**
     * Ring stroke width, also used as the inset of both the picture and the ring from the view's
     * edges.
     */
    private final float RING_R = 10;

    private Bitmap mBitmap;
    public CircleView(Context context, Bitmap bitmap) {
        super(context);
        mCirclePaint = new Paint();
        mCirclePaint.setDither( true );
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(RING_R);
        mCirclePaint.setColor(Color.CYAN);
        mBitmap = bitmap;
    }

    private Paint mCirclePaint;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float maxR;
        // Example: 300 wide by 200 high gives maxR 90, a picture square from (60,10) to (240,190)
        // and a ring centred at (150,100).
        if (getWidth() > getHeight()) {
            maxR = getHeight() / 2 - RING_R;
        } else {
            maxR = getWidth() / 2 - RING_R;
        }

        RectF temp = new RectF(getWidth()/2 - getHeight()/ 2 + RING_R, RING_R,
                getWidth()/2 + getHeight()/ 2 - RING_R, getHeight() - RING_R);

        // In that example the 100x100 rounded bitmap is stretched to fill the 180x180 square.
        canvas.drawBitmap(getBitmap(getHeight()/2,  getHeight()/2), null, temp, null);

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, maxR, mCirclePaint);
    }

    private Bitmap getBitmap(int width, int height){
        return getRoundedCornerBitmap(Bitmap.createScaledBitmap(mBitmap, width, height, true));
    }

    /**
     * 图片切圆角
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap){

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap dest;
        Paint paint =  new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // R is half the smaller side, so dest is the largest square that fits. For example,
        // 101x100 gives R 50 and a 100x100 result.
        int R;
        if (width < height)
            R = width /2 ;
        else
            R = height / 2;
        //开始画圆角矩形
        Rect rect = new Rect(0,0, 2*R, 2*R);
        RectF rectF = new RectF(rect);
        dest = Bitmap.createBitmap(2*R, 2*R,  Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawARGB(0,0,0,0);
        // A corner radius of R on a 2R square draws a full circle, which becomes the mask for the
        // next step.
        canvas.drawRoundRect(rectF, R, R, paint);
        //合并
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Using the same rect as source and target takes the bitmap's top-left 2R square.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return dest;
    }

    public void invalidate(Bitmap bitmap){
        mBitmap = bitmap;
        postInvalidate();
    }
}
