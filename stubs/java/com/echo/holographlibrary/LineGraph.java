// Stand-in for HoloGraphLibrary's LineGraph: a view that draws its lines over the x range of their points and the
// given y range, with dots on the points and the points' labels along the x axis.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineGraph extends View {
    private final List<Line> mLines = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mMinY, mMaxY;
    private boolean mRangeSet;

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeAllLines() {
        mLines.clear();
        invalidate();
    }

    public void addLine(Line line) {
        mLines.add(line);
        invalidate();
    }

    public void setRangeY(float min, float max) {
        mMinY = min;
        mMaxY = max;
        mRangeSet = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Line line : mLines) {
            for (LinePoint p : line.points) {
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
            }
        }
        if (minX > maxX) {
            return;
        }
        if (mRangeSet) {
            minY = mMinY;
            maxY = mMaxY;
        }
        float density = getResources().getDisplayMetrics().density;
        float dot = 4 * density;
        float textSize = 10 * density;
        mPaint.setTextSize(textSize);
        float inset = dot;
        for (Line line : mLines) {
            for (LinePoint p : line.points) {
                inset = p.description == null ? inset : Math.max(inset, mPaint.measureText(p.description) / 2);
            }
        }
        float left = getPaddingLeft() + inset, right = getWidth() - getPaddingRight() - inset;
        float top = getPaddingTop() + dot, bottom = getHeight() - getPaddingBottom() - textSize * 1.5f;
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;

        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(left, bottom, right, bottom, mPaint);
        for (Line line : mLines) {
            mPath.reset();
            for (int i = 0; i < line.points.size(); i++) {
                LinePoint p = line.points.get(i);
                float x = left + (p.x - minX) / spanX * (right - left);
                float y = bottom - (p.y - minY) / spanY * (bottom - top);
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * density);
            mPaint.setColor(line.color);
            mPaint.setPathEffect(line.dotted ? new DashPathEffect(new float[]{4 * density, 4 * density}, 0) : null);
            canvas.drawPath(mPath, mPaint);
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (LinePoint p : line.points) {
                float x = left + (p.x - minX) / spanX * (right - left);
                if (line.showingPoints) {
                    canvas.drawCircle(x, bottom - (p.y - minY) / spanY * (bottom - top), dot, mPaint);
                }
                if (p.description != null) {
                    canvas.drawText(p.description, x, getHeight() - getPaddingBottom() - textSize * 0.25f, mPaint);
                }
            }
        }
    }
}
