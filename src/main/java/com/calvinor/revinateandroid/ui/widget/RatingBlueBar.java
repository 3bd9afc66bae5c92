/*
 * Shows a rating from 0 to 5 as five bar views, where the first `rating` bars are visible, plus a
 * text label. init inflates the bar layout and collects the five bar views in order, so setRating
 * can switch them by index.
 */
package com.calvinor.revinateandroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;

import java.util.ArrayList;
import java.util.List;

public class RatingBlueBar extends LinearLayout {

    /**
     * One shared static params object is applied to every instance.
     */
    private static final LayoutParams sLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private static final int MAX_RATING = 5;

    private List<View> mViews;
    private TextView mLabel;

    public RatingBlueBar(Context context) {
        this(context, null);
    }

    public RatingBlueBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor preview nothing is inflated, so mViews and mLabel stay null there.
        if (isInEditMode()) {
            return;
        }

        setLayoutParams(sLayoutParams);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.blue_rating_bar, this, false);
        addView(v);

        mViews = new ArrayList<>(MAX_RATING);
        mViews.add(findViewById(R.id.blue_bar_1));
        mViews.add(findViewById(R.id.blue_bar_2));
        mViews.add(findViewById(R.id.blue_bar_3));
        mViews.add(findViewById(R.id.blue_bar_4));
        mViews.add(findViewById(R.id.blue_bar_5));

        mLabel = (TextView)findViewById(R.id.label);
    }

    public void setRating(int rating) {
        // Out-of-range values are clamped: 7 becomes 5 and -2 becomes 0.
        if (rating > MAX_RATING) {
            rating = MAX_RATING;
        } else if (rating < 0) {
            rating = 0;
        }

        // i carries over between the two loops. For rating 3, bars 0 to 2 become VISIBLE and bars
        // 3 and 4 become INVISIBLE. INVISIBLE keeps their space, so the bar's width does not
        // change.
        int i = 0;
        for (; i < rating; i++) {
            mViews.get(i).setVisibility(View.VISIBLE);
        }

        for (; i < MAX_RATING; i++) {
            mViews.get(i).setVisibility(View.INVISIBLE);
        }
    }

    public void setLabel(CharSequence label) {
        mLabel.setText(label);
    }
}
