/*
 * Binds a list of reviews to recycled row views, and lets at most one row at a time show a quick
 * action panel in place of its content. The hosting fragment opens and closes the panel through
 * showQuickAction and hideQuickAction, which record a position and refresh the list. getView then
 * shows the panel on that row and hides it on any recycled row that still carries it. Button taps
 * in the panel go back to the OnQuickActionClick listener with the row position. The review list
 * passed in is held and changed in place, so the adapter and its caller share it.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.bo.ReviewSite;
import com.calvinor.revinateandroid.bo.Survey;
import com.calvinor.revinateandroid.ui.BaseCalvinorListFragment;
import com.calvinor.revinateandroid.ui.OnQuickActionClick;
import com.calvinor.revinateandroid.util.ReviewImageResource;
import com.calvinor.revinateandroid.util.StringUtil;
import com.calvinor.revinateandroid.util.UIUtil;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class CompetitorReviewAdapter extends BaseAdapter implements BaseCalvinorListFragment.QuickActionListener {

    /**
     * This is the caller's list itself, so every add, remove and clear here also changes the
     * caller's list.
     */
    private List<CompetitorReview> mCompetitorList;
    private LayoutInflater mInflater;
    private boolean mIsGroupHotel;
    /**
     * Maps a site image name to a drawable id. It points at ReviewImageResource's shared table.
     */
    private Hashtable<String, Integer> mImageResource;
    private OnQuickActionClick mQuickActionListener;
    private Context mContext;
    /**
     * mDisplayAction and mPositionAction together pick the one row whose action panel is open.
     * hideQuickAction sets mPositionAction to -1.
     */
    private boolean mDisplayAction;
    private int mPositionAction;

    public CompetitorReviewAdapter(Context context, List<CompetitorReview> reviews, boolean isGroupHotel, OnQuickActionClick listener) {
        mCompetitorList = reviews;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageResource = ReviewImageResource.mLogoImageResource;
        mIsGroupHotel = isGroupHotel;
        mQuickActionListener = listener;
        mContext = context;
    }

    /**
     * Appends the reviews in the collection's iteration order, then refreshes the list.
     */
    public void add(Collection<CompetitorReview> reviews) {
        this.mCompetitorList.addAll(reviews);
        notifyDataSetChanged();
    }

    /**
     * Clears the open-panel flag as well, so a panel does not reappear on a new item that lands at
     * the same position.
     */
    public void removeAll() {
        mDisplayAction = false;
        this.mCompetitorList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to the argument and returns whether one was found. No
     * refresh happens here, so the list updates only on a later notifyDataSetChanged.
     */
    public boolean removeCompetitorReview(CompetitorReview competitorReview) {
        return mCompetitorList.remove(competitorReview);
    }

    public void add(CompetitorReview competitorReview) {
        this.mCompetitorList.add(competitorReview);
        notifyDataSetChanged();
    }

    public List<CompetitorReview> getReviews() {
        return this.mCompetitorList;
    }

    @Override
    public int getCount() {
        return mCompetitorList.size();
    }

    @Override
    public CompetitorReview getItem(int position) {
        return mCompetitorList.get(position);
    }

    /**
     * Ids are positions, so a row's id shifts when items are added or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the ViewHolder stored in convertView's tag, or inflates a row and caches its child
     * views in a new holder. Every field is then set again from the review at this position,
     * because a recycled view still carries the previous item's text, visibility and listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View result;
        if (convertView == null) {
            holder = new ViewHolder();
            result = mInflater.inflate(R.layout.review_row_list, parent, false);
            holder.textViewReviewTitle = (TextView) result.findViewById(R.id.text_view_title);
            holder.textViewReviewTime = (TextView) result.findViewById(R.id.text_view_review_time);
            holder.textViewReviewDescription = (TextView) result.findViewById(R.id.text_view_description);
            holder.ratingBar = (RatingBar) result.findViewById(R.id.rating_bar);
            holder.mSurveyStatusView = (TextView) result.findViewById(R.id.text_view_survey_status);
            holder.imageViewReviewIcon = (ImageView) result.findViewById(R.id.image_view_review_icon);
            holder.layoutReviewAction = result.findViewById(R.id.layout_review_acton);
            holder.layoutReviewContent = result.findViewById(R.id.layout_review_content);
            holder.siteName = (TextView) result.findViewById(R.id.text_view_site_name);
            holder.saved = result.findViewById(R.id.image_view_save);
            holder.ticketed = result.findViewById(R.id.image_view_ticket);
            holder.posted = result.findViewById(R.id.image_view_response);
            holder.respond = (Button) result.findViewById(R.id.button_response);
            holder.addTicket = (Button) result.findViewById(R.id.button_add_ticket);
            holder.save = (Button) result.findViewById(R.id.button_save);
            holder.textViewReviewHotel = (TextView) result.findViewById(R.id.text_view_review_hotel);
            holder.mSurveyType = (TextView) result.findViewById(R.id.text_view_survey_type);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = ((ViewHolder) result.getTag());
            // A recycled view that still shows the panel goes back to content when no panel is
            // open, or when the open panel belongs to another position. Example: the panel is open
            // on row 3 and that view is recycled for row 10, so showsAction is true and the
            // positions differ, and the content is restored.
            if ((holder.showsAction && !mDisplayAction) || (holder.showsAction && mDisplayAction && position != mPositionAction)) {
                holder.showsAction = false;
                UIUtil.showContentOrLoadingIndicator(holder.layoutReviewContent, holder.layoutReviewAction, 200, View.INVISIBLE);
            }
        }

        // Set quick action visibility
        if (mDisplayAction && mPositionAction == position) {
            // showsAction marks this row view as showing its panel, so a later rebind knows it
            // must hide it.
            holder.showsAction = true;
            UIUtil.showContentOrLoadingIndicator(holder.layoutReviewAction, holder.layoutReviewContent, 400, View.INVISIBLE);
        }
        // The title falls back to the body, then to the trimmed survey channel name, then to empty
        // text. For example, a review with no title but with body text shows the body in both the
        // title and the description views.
        final CompetitorReview competitorReview = getItem(position);
        if (!TextUtils.isEmpty(competitorReview.getTitle())) {
            holder.textViewReviewTitle.setText(competitorReview.getTitle());
        } else if (!TextUtils.isEmpty(competitorReview.getBody())) {
            holder.textViewReviewTitle.setText(competitorReview.getBody());
        } else if (competitorReview.getSurvey() != null && !TextUtils.isEmpty(competitorReview.getSurvey().getSurveyChannelName())) {
            holder.textViewReviewTitle.setText(competitorReview.getSurvey().getSurveyChannelName().trim());
        } else {
            holder.textViewReviewTitle.setText("");
        }
        holder.textViewReviewTime.setText(StringUtil.getPostTime(competitorReview.getDateCollected()));
        holder.textViewReviewDescription.setText(competitorReview.getBody());
        holder.ratingBar.setRating(competitorReview.getRating());

        // Status icons use INVISIBLE rather than GONE, so they keep their space in the row. The
        // posted icon shows when the review is either posted or replied.
        holder.saved.setVisibility(competitorReview.isSaved() ? View.VISIBLE : View.INVISIBLE);
        holder.ticketed.setVisibility(competitorReview.isTicketed() ? View.VISIBLE : View.INVISIBLE);
        holder.posted.setVisibility(competitorReview.isPosted() || competitorReview.isReplied() ? View.VISIBLE : View.INVISIBLE);
        // 0 means there is no logo for this site: either the site is null or its image name is not
        // in the table.
        int imageId = getImageSiteResource(competitorReview.getReviewSite());
        if (imageId != 0) {
            holder.imageViewReviewIcon.setVisibility(View.VISIBLE);
            holder.siteName.setVisibility(View.GONE);
            holder.imageViewReviewIcon.setImageResource(imageId);
        } else {
            // With no mapped logo, a site whose display name matches calvinor_surveys (ignoring
            // case) shows the app logo. Any other site shows its name as text.
            String calvinorSurvey = mContext.getResources().getString(R.string.calvinor_surveys);
            String siteName = competitorReview.getReviewSite() != null ? competitorReview.getReviewSite().getDisplayName() : "";
            if (calvinorSurvey.equalsIgnoreCase(siteName)) {
                holder.imageViewReviewIcon.setVisibility(View.VISIBLE);
                holder.siteName.setVisibility(View.GONE);
                holder.imageViewReviewIcon.setImageResource(R.drawable.icon_calvinor_logo);

            } else {
                holder.siteName.setVisibility(View.VISIBLE);
                holder.imageViewReviewIcon.setVisibility(View.GONE);
                holder.siteName.setText(competitorReview.getReviewSite() != null ? competitorReview.getReviewSite().getDisplayName() : "");
            }

        }
        // Respond is enabled only when the site is non-null and allows responses, a reply URL
        // exists, and there is neither a response nor a marked response. On a recycled button a
        // listener from an earlier bind may stay attached, but a disabled button does not deliver
        // clicks.
        if (competitorReview.getReviewSite() != null
                && competitorReview.getReviewSite().isAllowsResponse()
                && !TextUtils.isEmpty(competitorReview.getReplyUrl())
                && competitorReview.getResponse() == null
                && competitorReview.getMarkedResponse() == null) {
            holder.respond.setEnabled(true);
            // The listener captures the position of this bind, so the callback reports the
            // position of the row that was tapped.
            holder.respond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQuickActionListener.onResponseClick(position);
                }
            });
        } else {
            holder.respond.setEnabled(false);
        }

        // Adding a ticket is offered only for reviews that are not yet ticketed.
        if (!competitorReview.isTicketed()) {
            holder.addTicket.setEnabled(true);
            holder.addTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQuickActionListener.onAddTicketClick(position);
                }
            });
        } else {
            holder.addTicket.setEnabled(false);
        }

        // Save works as a toggle: its label follows the current saved state, and its listener is
        // set on every bind.
        if (competitorReview.isSaved()) {
            holder.save.setText(R.string.review_unsave);
        } else {
            holder.save.setText(R.string.review_save);
        }

        holder.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuickActionListener.onSaveClick(position);
            }

        });

        // The hotel name line appears only when the adapter was built for a group of hotels.
        if (mIsGroupHotel) {
            holder.textViewReviewHotel.setText(competitorReview.getProperty());
            holder.textViewReviewHotel.setVisibility(View.VISIBLE);
        } else {
            holder.textViewReviewHotel.setVisibility(View.GONE);
        }

        // When a survey has an NPS score, a status label replaces the star rating.
        Survey survey = competitorReview.getSurvey();
        if (survey != null && !TextUtils.isEmpty(survey.getNps())) {
            // Integer.valueOf throws NumberFormatException for text that is not an integer, which
            // ends this bind with that exception.
            int nps = Integer.valueOf(survey.getNps());
            holder.mSurveyStatusView.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.GONE);

            // Scores above 8 are promoters, 7 and 8 are passive, and anything lower is a
            // detractor. For example, "9" gives promoter, "7" gives passive and "6" gives
            // detractor.
            if (nps > 8) {
                holder.mSurveyStatusView.setText(mContext.getString(R.string.promoter));
                holder.mSurveyStatusView.setBackgroundResource(R.drawable.bg_suvey_status_promoter);
                holder.mSurveyStatusView.setTextColor(mContext.getResources().getColor(R.color.promoter_text_color));
            } else if (nps > 6) {
                holder.mSurveyStatusView.setText(mContext.getString(R.string.passive));
                holder.mSurveyStatusView.setBackgroundResource(R.drawable.bg_suvey_status_passive);
                holder.mSurveyStatusView.setTextColor(mContext.getResources().getColor(R.color.passive_text_color));
            } else {
                holder.mSurveyStatusView.setText(mContext.getString(R.string.detractor));
                holder.mSurveyStatusView.setBackgroundResource(R.drawable.bg_suvey_status_detractor);
                holder.mSurveyStatusView.setTextColor(mContext.getResources().getColor(R.color.detractor_text_color));
            }
        } else {
            holder.mSurveyStatusView.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.VISIBLE);
        }
        // The survey type label is hidden when there is no survey channel or when its type is
        // empty.
        if (competitorReview.getSurveyChannel() != null) {
            String surveyType = competitorReview.getSurveyChannel().getType();
            holder.mSurveyType.setText(surveyType);
            holder.mSurveyType.setVisibility(TextUtils.isEmpty(surveyType) ? View.GONE : View.VISIBLE);
        } else {
            holder.mSurveyType.setVisibility(View.GONE);
        }
        return result;
    }


    /**
     * Reports whether a quick action panel is open on any row.
     */
    @Override
    public boolean isDisplayAction() {
        return mDisplayAction;
    }

    @Override
    public void showQuickAction(int position) {
        // A new position replaces the previous one. The refresh hides the old row's panel through
        // its holder's showsAction flag.
        mDisplayAction = true;
        mPositionAction = position;
        notifyDataSetChanged();
    }

    /**
     * Refreshes only when a panel is open, so repeated calls do nothing. Clearing the flag makes
     * the next bind restore the content on the row that showed the panel.
     */
    @Override
    public void hideQuickAction() {
        if (mDisplayAction) {
            mDisplayAction = false;
            mPositionAction = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Cached child views of a row. showsAction is true while this view shows the action panel.
     */
    static class ViewHolder {
        TextView textViewReviewTitle;
        TextView textViewReviewHotel;
        TextView textViewReviewTime;
        TextView textViewReviewDescription;
        RatingBar ratingBar;
        ImageView imageViewReviewIcon;
        View layoutReviewAction;
        View layoutReviewContent;
        TextView siteName;
        View saved;
        View ticketed;
        View posted;
        Button addTicket;
        Button respond;
        Button save;
        boolean showsAction;
        TextView mSurveyStatusView;
        TextView mSurveyType;
    }

    /**
     * Returns the drawable id for the site's image name, or 0 when the site is null or its name
     * has no entry.
     */
    private int getImageSiteResource(ReviewSite site) {
        if (site != null) {
            if (mImageResource.containsKey(site.getSiteImageName())) {
                return mImageResource.get(site.getSiteImageName());
            }
        }
        return 0;
    }
}
