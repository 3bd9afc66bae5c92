/*
 * A RecyclerView that ignores every touch event, so its list can neither be scrolled nor tapped;
 * the constructors only pass their arguments through to RecyclerView.
 */
package com.calvinor.revinateandroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class UnScrollableRecyclerView extends RecyclerView {
    public UnScrollableRecyclerView(Context context) {
        super(context);
    }

    public UnScrollableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnScrollableRecyclerView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Since super is never called, the event never reaches the list or its item views, so item
     * clicks are lost too, and returning false leaves the gesture unconsumed for the parent view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Ignore all touch events so the list cannot be scrolled
        return false;
    }
}
