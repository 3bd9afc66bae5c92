// Stand-in for HoloGraphLibrary's PieGraph: a view that draws its slices as a pie, each angle in proportion to its value.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieGraph extends View {
    private final List<PieSlice> mSlices = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeSlices() {
        mSlices.clear();
        invalidate();
    }

    public void addSlice(PieSlice slice) {
        mSlices.add(slice);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (PieSlice slice : mSlices) {
            total += slice.value;
        }
        if (total <= 0) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mRect.set(left, top, left + size, top + size);
        float start = -90;
        for (PieSlice slice : mSlices) {
            float sweep = 360 * slice.value / total;
            mPaint.setColor(slice.color);
            // Each slice is a full wedge from the centre here, while HoloGraphLibrary's PieGraph
            // draws its slices as a ring with a hole in the middle.
            canvas.drawArc(mRect, start, sweep, true, mPaint);
            start += sweep;
        }
    }
}
