/*
 * Draws a single green line with round caps between two points passed to the constructor. The
 * points are in the view's own coordinates. The stroke width and colour come from resources.
 */
package com.beldetra.music.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.beldetra.music.R;

public class LineView extends View {

    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept as the references passed in, and read on every draw.
     */
    private Point mStartPoint, mEndPoint;

    public LineView(Context context, Point startPoint, Point endPoint) {
        super(context);
        mLinePaint.setDither(true);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.stroke_2dp));
        mLinePaint.setColor(context.getResources().getColor(R.color.color_green));
        mLinePaint.setStyle(Paint.Style.FILL);
        mStartPoint = startPoint;
        mEndPoint = endPoint;
    }

    /**
     * Leaves both points null and the paint unconfigured.
     */
    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(mStartPoint.x, mStartPoint.y, mEndPoint.x, mEndPoint.y, mLinePaint);
    }
}
