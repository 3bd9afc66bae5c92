/*
 * Shows one hotel's review snapshot: its name, its rating formatted with the shared decimal
 * format, and the positive, neutral and negative review counts, each turned into a percentage of
 * the total. The data constructor gets the inflater from the one-argument constructor, stores the
 * context, looks up the text views, fills them and then attaches the inflated layout.
 */
package com.calvinor.revinateandroid.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.ReviewSnapshot;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.StringUtil;

public class ReviewSnapshotView extends LinearLayout {
    private LayoutInflater mInflater;
    private TextView mHotelName;
    private TextView mRating;
    private TextView mPositiveReview;
    private TextView mNegativeReview;
    private TextView mNeutralReview;

    private Context mContext;

    public ReviewSnapshotView(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ReviewSnapshotView(Context context, ReviewSnapshot.ReviewData data) {
        this(context);
        // Stored before fillReview, which formats the percentage strings through it.
        mContext = context;
        View v  = mInflater.inflate(R.layout.review_snapshot_item_layout, this, false);
        initComponents(v);
        fillReview(data);

        addView(v);
    }

    private void initComponents(View v) {
        mHotelName = (TextView) v.findViewById(R.id.text_view_hotel);
        mRating = (TextView) v.findViewById(R.id.text_view_rating);
        mPositiveReview = (TextView) v.findViewById(R.id.positive_rating);
        mNegativeReview = (TextView) v.findViewById(R.id.negative_rating);
        mNeutralReview = (TextView) v.findViewById(R.id.neutral_rating);
    }

    private void fillReview(ReviewSnapshot.ReviewData data) {
        // With null data the layout is still attached below, but its texts stay as the layout
        // defines them.
        if(data == null) {
            LogIt.e(ReviewSnapshotView.class, "Can't fill view, data is null");
            return;
        }
        // The same total is the base for all three counts, so the three percentages share one
        // denominator.
        int total = data.getTotal();
        mHotelName.setText(data.getHotelName());
        mRating.setText(StringUtil.getDecimalPointFormat().format(data.getRating()));
        // The computed percentage is passed as the format argument of the overview_percentage
        // string.
        mPositiveReview.setText(mContext.getString(R.string.overview_percentage, StringUtil.getPercentage(data.getPositiveReviews(), total) ));
        mNeutralReview.setText(mContext.getString(R.string.overview_percentage, StringUtil.getPercentage(data.getNeutralReviews(), total) ));
        mNegativeReview.setText(mContext.getString(R.string.overview_percentage, StringUtil.getPercentage(data.getNegativeReviews(), total) ));

    }
}
