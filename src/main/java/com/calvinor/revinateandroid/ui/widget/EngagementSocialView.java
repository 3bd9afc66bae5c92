/*
 * Builds one engagement card for a social channel or for review responses. The card has a header
 * with an icon, an updates label and value, and either a followers label and value or, for
 * responses, a colored percentage. The second constructor works in order: the one-argument
 * constructor gets the inflater, the context is stored, child views are looked up, they are
 * filled, and the card is added to this layout.
 */
package com.calvinor.revinateandroid.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;

public class EngagementSocialView extends LinearLayout {
    private LayoutInflater mInflater;
    private TextView mHeader;
    private TextView mUpdatesLabel;
    private TextView mUpdates;
    private TextView mFollowersLabel;
    private TextView mFollowers;
    private TextView mPercentage;
    private View mDivider;
    private Context mContext;

    public EngagementSocialView(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * data fills the updates value. secondData fills the followers value, or for RESPONSES is
     * parsed as the percentage number.
     */
    public EngagementSocialView(Context context, EngagementViewType type, String data, String secondData) {
       this(context);
        // Must be set before fillView, which reads strings and colors through it.
        mContext = context;
        // Inflated with this as parent so it gets layout params, but not attached; addView below
        // attaches it after it is filled.
        View v  = mInflater.inflate(R.layout.engagement_item_view_layout, this, false);

        initComponents(v);
        fillView(data, secondData, type);
        this.addView(v);
    }

    private void initComponents(View v) {
        mHeader = (TextView) v.findViewById(R.id.engagement_social_header);
        mUpdatesLabel = (TextView) v.findViewById(R.id.update_label);
        mUpdates = (TextView) v.findViewById(R.id.update_content);

        mDivider = v.findViewById(R.id.divider);

        mFollowersLabel = (TextView) v.findViewById(R.id.new_fans_label);
        mFollowers = (TextView) v.findViewById(R.id.new_fans_content);
        mPercentage = (TextView) v.findViewById(R.id.percentage);
    }

    private void fillView(String data, String secondData, EngagementViewType type) {
        // Defaults are empty strings and icon 0; passing 0 to
        // setCompoundDrawablesWithIntrinsicBounds means no drawable.
        String header = "";
        String updateLabel = "";
        String followerLabel = "";
        int icon = 0;
        // The three social types only swap labels and icon; Foursquare shows check-ins and tips in
        // place of updates and followers.
        switch (type) {
            case TWITTER:
                header = mContext.getString(R.string.twitter);
                updateLabel = mContext.getString(R.string.engagement_updates);
                followerLabel = mContext.getString(R.string.engagement_new_followers);
                icon = R.drawable.snapshot_icon_twitter;
                break;
            case FACEBOOK:
                header = mContext.getString(R.string.facebook);
                updateLabel = mContext.getString(R.string.engagement_updates);
                followerLabel = mContext.getString(R.string.engagement_new_fans);
                icon = R.drawable.snapshot_icon_facebook;
                break;
            case FOURSQUARE:
                header = mContext.getString(R.string.foursquare);
                updateLabel = mContext.getString(R.string.engagement_check_ins);
                followerLabel = mContext.getString(R.string.engagement_tips);
                icon = R.drawable.snapshot_icon_foursquare;
                break;
            case RESPONSES:
                header = mContext.getString(R.string.engagement_review_responses);
                updateLabel = mContext.getString(R.string.engagement_total_reviews);
                icon = R.drawable.snapshot_icon_reviewresponses;

                // Here secondData has to be an integer string, or Integer.parseInt throws
                // NumberFormatException. A value above zero picks the engagement percentage string
                // in green; zero or below picks the overview percentage string in red. For
                // example, "12" shows green, while "0" or "-3" shows red.
                int value = Integer.parseInt(secondData);
                int resourceId = value > 0 ? R.string.engagement_percentage : R.string.overview_percentage;
                int color = value > 0 ? mContext.getResources().getColor(R.color.green) : Color.RED;

                // Only this branch makes the percentage visible; the other types keep the
                // visibility the layout gives it.
                mPercentage.setVisibility(View.VISIBLE);
                mPercentage.setText(mContext.getString(resourceId, value));
                mPercentage.setTextColor(color);

                // The followers row and its divider are hidden. The code after the switch still
                // writes an empty label and secondData into those hidden views.
                mDivider.setVisibility(GONE);
                mFollowersLabel.setVisibility(GONE);
                mFollowers.setVisibility(GONE);

                break;
        }

        mHeader.setText(header);
        mHeader.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

        mUpdatesLabel.setText(updateLabel);
        mUpdates.setText(data);

        mFollowersLabel.setText(followerLabel);
        mFollowers.setText(secondData);
    }


    /**
     * Selects which labels, icon and extra views fillView uses.
     */
    public static enum EngagementViewType {
        TWITTER,
        FACEBOOK,
        FOURSQUARE,
        RESPONSES
    }

}
