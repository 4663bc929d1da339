// Stand-in for the wearable support library's android.support.wearable.view.DotsPageIndicator:
// one dot per column of the pager's current row, the current column's dot highlighted.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dots are drawn in a centred line at the bottom of the content area (inside the padding).
 */
public class DotsPageIndicator extends View {
    /**
     * Fixed colours and sizes here; the library reads dot colours, radii and spacing from XML
     * attributes.
     */
    private static final int COLOR_DOT = 0x80FFFFFF;
    private static final int COLOR_DOT_SELECTED = 0xFFFFFFFF;

    private GridViewPager mPager;
    private int mCount;
    private int mSelected;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSelectedRadius;
    private final float mSpacing;

    public DotsPageIndicator(Context context) {
        this(context, null);
    }

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSelectedRadius = 4 * density;
        mSpacing = 12 * density;
    }

    /**
     * Follows the pager's page changes from now on.
     */
    public void setPager(GridViewPager pager) {
        mPager = pager;
        pager.setIndicator(this);
        update();
    }

    /**
     * Called by the pager whenever its page or adapter changes.
     */
    void update() {
        Point current = mPager.getCurrentItem();
        mCount = mPager.getAdapter().getColumnCount(current.y);
        mSelected = current.x;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(mCount * mSpacing);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mSelectedRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float startX = (left + right - mCount * mSpacing) / 2 + mSpacing / 2;
        float centerY = getHeight() - getPaddingBottom() - mSelectedRadius;
        for (int i = 0; i < mCount; i++) {
            boolean selected = i == mSelected;
            mPaint.setColor(selected ? COLOR_DOT_SELECTED : COLOR_DOT);
            canvas.drawCircle(startX + i * mSpacing, centerY, selected ? mSelectedRadius : mRadius,
                    mPaint);
        }
    }
}
