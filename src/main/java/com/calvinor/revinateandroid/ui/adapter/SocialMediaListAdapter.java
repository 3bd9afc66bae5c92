/*
 * Feeds a sticky-header list of social media mentions, in which each row shows a mention's text,
 * title or author, post time, optional preview image and saved or ticketed flags, or a "view all"
 * row instead. Headers group consecutive rows by mention type. At most one quick-action panel is
 * open at a time: showQuickAction and hideQuickAction record which position holds it, and getView
 * swaps that row's content for its action buttons and closes the panel on any recycled row that
 * still shows it. The buttons report the row position to the OnQuickActionClick listener. The list
 * passed in is kept and changed in place by add, addAndSort, removeAll and removeMentionType.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.ui.BaseCalvinorListFragment;
import com.calvinor.revinateandroid.ui.OnQuickActionClick;
import com.calvinor.revinateandroid.util.MentionTypeManager;
import com.calvinor.revinateandroid.util.StringUtil;
import com.calvinor.revinateandroid.util.UIUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SocialMediaListAdapter extends BaseAdapter implements BaseCalvinorListFragment.QuickActionListener,
        StickyListHeadersAdapter{

    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;

    /**
     * Held by reference, and getMentions hands out this same list.
     */
    private List<MentionType> mMentionTypeList;
    /**
     * Tells whether a quick-action panel is open. mPositionAction below is read only while this is
     * true, so a leftover position is ignored once it is false.
     */
    private boolean mDisplayAction;
    private int mPositionAction;
    /**
     * When true, every row is drawn as mMentionType, which comes from the constructor's mentionId,
     * instead of as the mention's own type.
     */
    private boolean mIsSingleType;
    private MentionTypeManager.EnumMentionType mMentionType;
    private OnQuickActionClick mQuickActionListener;

    public SocialMediaListAdapter(Context context, List<MentionType> list, OnQuickActionClick l) {
       // Mixed-type mode: the 0 only fills mMentionType, which is read only when isSingleType is
       // true.
       this(context, list, false, 0, l);
    }

    public SocialMediaListAdapter(Context context, List<MentionType> list,
                                  boolean isSingleType, int mentionId, OnQuickActionClick l) {
        mInflater = LayoutInflater.from(context);
        mMentionTypeList = list;
        mImageLoader = CalvinorApplication.getImageLoader();
        mIsSingleType = isSingleType;
        mMentionType = MentionTypeManager.EnumMentionType.getMentionTypeFrom(mentionId);
        mQuickActionListener = l;
    }


    /**
     * Items are appended to the end, so an open panel's index still points to the same mention
     * after this call.
     */
    public void add(Collection<MentionType> collection) {
        mMentionTypeList.addAll(collection);
        notifyDataSetChanged();
    }

    public void addAndSort(Collection<MentionType> collection, Comparator<MentionType> comparator) {
        // The mention is read before addAll because, after the sort, the old index may point to a
        // different mention.
        MentionType actionMention = mDisplayAction ? mMentionTypeList.get(mPositionAction) : null;
        mMentionTypeList.addAll(collection);
        // Sorts the whole list, old and new items together, so existing rows can change position.
        // An open quick-action panel moves along with its mention.
        Collections.sort(mMentionTypeList, comparator);
        if (actionMention != null) {
            // indexOf matches with MentionType.equals and returns the first match. For example, a
            // panel open at index 2 whose mention sorts to index 5 ends with mPositionAction set
            // to 5.
            mPositionAction = mMentionTypeList.indexOf(actionMention);
        }
        notifyDataSetChanged();
    }

    public void removeAll() {
        // Only the flag is cleared. The stale mPositionAction does no harm because every check in
        // getView tests mDisplayAction first.
        mDisplayAction = false;
        mMentionTypeList.clear();
        notifyDataSetChanged();
    }

    /**
     * This does not call notifyDataSetChanged, so the caller has to refresh the list. The result
     * tells whether the mention was found.
     */
    public boolean removeMentionType(MentionType mentionType){
        return mMentionTypeList.remove(mentionType);
    }

    @Override
    public int getCount() {
        return mMentionTypeList.size();
    }

    public List<MentionType> getMentions(){
        return mMentionTypeList;
    }

    @Override
    public Object getItem(int i) {
        return mMentionTypeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private RowType getRowType(int position){
        MentionType mentionType = mMentionTypeList.get(position);
        // A mention flagged as view-all becomes a "view all" row, and every other mention becomes
        // a normal row.
        return !mentionType.isViewAll() ? RowType.ITEM_ROW : RowType.ITEM_VIEW_ALL;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        final RowType rowType = getRowType(position);
        View rowView = convertView;

        if(rowView == null){
            holder = new ViewHolder();
            // The row is inflated against the parent for its layout params but is not attached,
            // since the list attaches it.
            rowView = mInflater.inflate(R.layout.social_media_row_list, viewGroup, false);
            initViewHolder(holder, rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        switch (rowType){
            case ITEM_ROW:
                // A recycled row may last have been a "view all" row, which hid the content
                // layout, so the content is shown again here.
                if(holder.layoutContent.getVisibility() == View.GONE){
                    holder.layoutContent.setVisibility(View.VISIBLE);
                }

                holder.viewAll.setVisibility(View.GONE);


                // A recycled row view can still be showing actions from another position. Its
                // panel is closed when no panel is open or when the open one belongs to a
                // different row. Example: the panel is open at 3 and this view, once bound to 3,
                // is now reused for 7, so showsAction is true, 7 differs from 3, and the panel is
                // closed.
                if(holder.showsAction && mDisplayAction == false || holder.showsAction && mDisplayAction && position != mPositionAction){
                    holder.showsAction = false;
                    UIUtil.showContentOrLoadingIndicator(
                            holder.layoutContent, holder.layoutAction, 200, View.INVISIBLE);
                }

                setUpMentionTypeInView(holder, rowView, position);


                break;

            case ITEM_VIEW_ALL:
                // A view-all row hides both layouts and clears showsAction, so a later reuse as a
                // normal row starts with the panel closed.
                holder.layoutContent.setVisibility(View.GONE);
                holder.layoutAction.setVisibility(View.GONE);
                holder.viewAll.setVisibility(View.VISIBLE);
                holder.showsAction = false;
                break;
        }

        return rowView;
    }

    /**
     * Binds one mention into a normal row: it opens the panel if this is the marked position, then
     * fills the text, media block, flags and buttons. Each view's visibility is set on both
     * branches because the row may carry state from an earlier mention.
     */
    private void setUpMentionTypeInView(final ViewHolder holder, View rowView, final int position) {

        if (mDisplayAction && mPositionAction == position) {
            // Setting showsAction here is what lets getView close the panel when this view is
            // later reused for another position.
            holder.showsAction = true;
            UIUtil.showContentOrLoadingIndicator(
                    holder.layoutAction, holder.layoutContent, 400, View.INVISIBLE);
        }

        MentionType mentionType = mMentionTypeList.get(position);
        holder.textViewTime.setText(StringUtil.getPostTime(mentionType.getCreatedAt()));
        holder.textViewDescription.setText(mentionType.getContent());
        // In single-type mode the adapter's fixed type overrides whatever type the mention
        // carries.
        MentionTypeManager.EnumMentionType type = mIsSingleType ? mMentionType : mentionType.getEnumMentionType();

        // Only these four types show the media block. TextUtils.isEmpty treats null as empty, so a
        // null or empty preview falls back to the avatar URL.
        if(type == MentionTypeManager.EnumMentionType.TWITTER
                || type == MentionTypeManager.EnumMentionType.SOCIAL_NETWORK
                || type == MentionTypeManager.EnumMentionType.PHOTO
                || type == MentionTypeManager.EnumMentionType.VIDEO){

            holder.layoutSocialMedia.setVisibility(View.VISIBLE);
            String url = TextUtils.isEmpty(mentionType.getPreview())
                    ? mentionType.getAvatar() : mentionType.getPreview();
            holder.imageViewSocialMedia.setImageUrl(url, mImageLoader);

            // Only Twitter rows show the KScore.
            if(type == MentionTypeManager.EnumMentionType.TWITTER){
                holder.layoutKscore.setVisibility(View.VISIBLE);
                holder.textViewKscore.setText(String.valueOf(mentionType.getKscore()));

            } else {
                holder.layoutKscore.setVisibility(View.GONE);
            }

            if(type == MentionTypeManager.EnumMentionType.VIDEO){
                holder.imageViewPlay.setVisibility(View.VISIBLE);
            }else{
                holder.imageViewPlay.setVisibility(View.GONE);
            }

        } else {
            holder.layoutSocialMedia.setVisibility(View.GONE);
        }

        // The flag area appears when at least one flag is set. An unset flag is made INVISIBLE
        // rather than GONE, so it still takes up its space.
        if(!mentionType.isSaved() && !mentionType.isTicketed()){
            holder.layoutFlags.setVisibility(View.GONE);
            holder.divisorLine.setVisibility(View.GONE);
        } else {
            holder.layoutFlags.setVisibility(View.VISIBLE);
            holder.divisorLine.setVisibility(View.VISIBLE);
            holder.saved.setVisibility(mentionType.isSaved() ? View.VISIBLE : View.INVISIBLE);
            holder.ticketed.setVisibility(mentionType.isTicketed() ? View.VISIBLE : View.INVISIBLE);
        }

        // setup the functionality buttons

        if (mentionType.isTicketed() == false) {
            // No ticket exists, allow the user to add a new one
            holder.addTicket.setEnabled(true);
            // The listener captures this bind's position and is set again on every bind, so a
            // recycled row reports its current position. When a ticket exists, the disabled button
            // delivers no clicks.
            holder.addTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mQuickActionListener.onAddTicketClick(position);
                }
            });
        } else {
            // A ticket already exists
            holder.addTicket.setEnabled(false);
        }

        if (mentionType.isSaved()) {
            // The same button toggles: its label shows the opposite of the current saved state,
            // and the click just passes the position to onSaveClick.
            holder.save.setText(R.string.review_unsave);
        } else {
            holder.save.setText(R.string.review_save);
        }

        holder.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuickActionListener.onSaveClick(position);
            }
        });
        // Twitter rows show the author name as their title and disable the respond button. Other
        // types show the mention's title and offer email.
        if (type == MentionTypeManager.EnumMentionType.TWITTER) {
            // no response on twitter
            holder.textViewTitle.setText(mentionType.getAuthorName());
            holder.respond.setEnabled(false);
            // respond action button
            holder.respond.setText(R.string.review_response);
            holder.respond.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_action_response, 0, 0);

        } else {
            holder.textViewTitle.setText(mentionType.getTitle());
            holder.respond.setEnabled(true);
            holder.respond.setText(R.string.email);
            holder.respond.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_action_email, 0, 0);
            // Only non-Twitter rows get a respond listener here.
            holder.respond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mQuickActionListener.onResponseClick(position);
                }
            });
        }


    }

    private void initViewHolder(ViewHolder holder, View rowView) {
        holder.viewAll = rowView.findViewById(R.id.text_view_view_all);
        holder.textViewTitle = (TextView) rowView.findViewById(R.id.text_view_title);
        holder.textViewTime = (TextView) rowView.findViewById(R.id.text_view_review_time);
        holder.textViewDescription = (TextView) rowView.findViewById(R.id.text_view_description);
        holder.layoutContent = rowView.findViewById(R.id.layout_review_content);
        holder.layoutSocialMedia = rowView.findViewById(R.id.layout_social_media);
        holder.layoutAction = rowView.findViewById(R.id.layout_review_acton);
        holder.layoutKscore = rowView.findViewById(R.id.layout_kscore);
        holder.imageViewSocialMedia = (NetworkImageView) rowView.findViewById(R.id.network_image_view_social);
        holder.textViewKscore = (TextView) rowView.findViewById(R.id.text_view_kscore);
        holder.imageViewPlay = rowView.findViewById(R.id.image_view_play);
        holder.saved = rowView.findViewById(R.id.image_view_save);
        holder.ticketed = rowView.findViewById(R.id.image_view_ticket);
        View responseIcon = rowView.findViewById(R.id.image_view_response);
        responseIcon.setVisibility(View.INVISIBLE); // response icon is never displayed
        holder.respond = (Button) rowView.findViewById(R.id.button_response);
        holder.addTicket = (Button) rowView.findViewById(R.id.button_add_ticket);
        holder.save = (Button) rowView.findViewById(R.id.button_save);
        holder.layoutFlags = rowView.findViewById(R.id.layout_flags);
        holder.divisorLine = rowView.findViewById(R.id.view_review_divisor);
    }

    @Override
    public boolean isDisplayAction() {
        return mDisplayAction;
    }

    /**
     * Only one position is stored, so opening a panel here closes any other. Every row is then
     * rebound.
     */
    @Override
    public void showQuickAction(int position) {
        mDisplayAction = true;
        mPositionAction = position;
        notifyDataSetChanged();
    }

    @Override
    public void hideQuickAction() {
        // This refreshes only when a panel was open, which avoids a redraw when there is nothing
        // to close.
        if (mDisplayAction) {
            mDisplayAction = false;
            mPositionAction = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * The header shows the type's display name, or an empty text when the mention has no type.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if(convertView == null){
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.social_media_mention_type, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text_metion_type);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        MentionType mentionType = mMentionTypeList.get(position);

        if(mentionType.getEnumMentionType() != null){
            holder.text.setText(mentionType.getEnumMentionType().getDisplayName());
        } else {
            holder.text.setText("");
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        MentionType mentionType = mMentionTypeList.get(position);
        // Rows of the same type in a row share the type's ordinal as their header ID and so share
        // one sticky header. A mention with no type gets 0, the same ID as the first enum
        // constant.
        return mentionType.getEnumMentionType() != null ? mentionType.getEnumMentionType().ordinal() : 0;
    }

    private enum RowType{
        ITEM_ROW, ITEM_VIEW_ALL
    }

    static class ViewHolder{
        View viewAll;
        TextView textViewTitle;
        TextView textViewTime;
        TextView textViewDescription;
        View layoutContent;
        View layoutSocialMedia;
        View layoutAction;
        View layoutKscore;
        NetworkImageView imageViewSocialMedia;
        TextView textViewKscore;
        View imageViewPlay;

        /**
         * Records whether this row view is currently showing its action panel. This is separate
         * from the adapter-wide mDisplayAction and is checked when the view is reused.
         */
        boolean showsAction;

        Button respond;
        Button addTicket;
        Button save;

        View layoutFlags;
        View saved;
        View ticketed;
        View divisorLine;
    }

    static class HeaderViewHolder {
        TextView text;
    }
}
