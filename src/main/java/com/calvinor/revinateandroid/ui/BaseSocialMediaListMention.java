/*
 * Lists social media mentions and handles the per-row quick actions save/unsave, add ticket and
 * respond, with the list adapter acting as QuickActionListener. Save goes straight to the API
 * through one shared listener; in saved-list mode a successful response removes the delivered
 * mention from the adapter and lowers the count label. Adding a ticket opens a separate activity;
 * its result rebuilds the list and passes it to the parent set through setParentExecutor, so that
 * parent must be registered before a ticket result can arrive.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.SaveMentionTypeRequest;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.ui.adapter.SocialMediaListAdapter;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.MentionTypeManager;

import java.util.ArrayList;
import java.util.List;

public class BaseSocialMediaListMention extends BaseCalvinorListFragment implements OnQuickActionClick {

    /**
     * In saved-list mode only saved mentions are shown, so an unsave response also removes the
     * row.
     */
    protected boolean mIsRefreshed;
    protected SocialMediaListAdapter mAdapter;
    protected boolean mIsSavedList;
    private SocialSaveUnsaveListener mSaveUnsaveListener;
    protected List<MentionType> mMentionTypeList;
    protected int mTicketPosition;
    private ParentExecutorInterface mParentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Built after super.onCreateView because that call is what creates mProgressBarAction,
        // which this listener uses.
        mSaveUnsaveListener = new SocialSaveUnsaveListener(mProgressBarAction);
        return view;
    }

    protected void setParentExecutor(ParentExecutorInterface listener) {
        mParentListener = listener;
    }

    @Override
    protected QuickActionListener getQuickActionListener() {
        return mAdapter;
    }

    @Override
    public void onSaveClick(final int position) {
        LogIt.user(SocialMediaFragment.class, "user selected save", position);
        // position indexes mMentionTypeList; the progress message follows the current saved state,
        // which the request then flips.
        MentionType mentionType = mMentionTypeList.get(position);
        if (mentionType.isSaved()) {
            mProgressBarAction.setMessageResource(R.string.unsaving);
        } else {
            mProgressBarAction.setMessageResource(R.string.saving);
        }
        mProgressBarAction.show();
        CalvinorApi.saveUnsaveMentionType(mentionType, mSaveUnsaveListener, mSaveUnsaveListener);
    }

    @Override
    public void onAddTicketClick(int position) {
        LogIt.user(SocialMediaFragment.class, "user selected add ticket", position);
        MentionType mentionType = mMentionTypeList.get(position);
        if (!mentionType.isTicketed()) {
            // Remembered so the ticket result can be applied to the same row once
            // AddTicketActivity returns with request code 14.
            mTicketPosition = position;
            Intent intent = new Intent(getActivity(), AddTicketActivity.class);
            // A null or empty title is sent as "" so the ticket screen always receives a string.
            intent.putExtra("review_title", TextUtils.isEmpty(mentionType.getTitle()) ? "" : mentionType.getTitle());
            intent.putExtra("ticket_url", mentionType.getTickets());
            startActivityForResult(intent, 14);
        } else {
            LogIt.w(SocialMediaFragment.class, "item already is ticketed");
        }
    }

    @Override
    public void onResponseClick(int position) {
        LogIt.user(SocialMediaFragment.class, "user selected response", position);
        final MentionType mentionType = mMentionTypeList.get(position);
        // Twitter mentions get no email/SMS selector, so the response action does nothing for
        // them.
        if(mentionType.getEnumMentionType() != MentionTypeManager.EnumMentionType.TWITTER) {
            MentionType.openEmailSmsSelector(getActivity(), mentionType);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, data is expected to be present. The updated list is built from a
                // copy before the adapter is emptied, and the parent redraws from that copy;
                // mParentListener must be set by now.
                boolean isSubmitted = data.getBooleanExtra("is_ticket_submited", false);
                //get a new list
                List<MentionType> list = new ArrayList<>();
                //add all items from the adapter
                list.addAll(mAdapter.getMentions());
                //mark the selected item's ticket state
                list.get(mTicketPosition).setTicketed(isSubmitted ? "yes" : "no");
                //remove all items
                mAdapter.removeAll();
                //give the new list to the parent to refresh this list
                mParentListener.callRefreshState(list);
            } else {
                LogIt.w(SocialMediaFragment.class, "add ticket resultCode is not OK");
            }
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // Request 102 only triggers a redraw of the current rows; a null result is logged and
            // the list is left as is.
            if(data != null){
                mAdapter.notifyDataSetChanged();
            } else{
                LogIt.e(BaseSocialMediaListMention.class, "onActivityResult - data is null");
            }
        }
    }

    protected interface ParentExecutorInterface {
        public void callRefreshState(List<MentionType> input);
    }

    /**
     * One instance serves every save/unsave request, so mMention holds whichever mention was
     * delivered last.
     */
    private class SocialSaveUnsaveListener extends SaveUnsaveListener<MentionType> implements SaveMentionTypeRequest.DeliverMentionType {

        MentionType mMention;

        public SocialSaveUnsaveListener(ServiceAction a) {
            super(a);
        }

        @Override
        public void onResponse(MentionType response) {
            //we are on regular mode no need to open this method
            if (!mIsSavedList) {
                // In the normal list only the shared hide-quick-action and progress handling is
                // needed; no row is removed.
                super.onResponse(response);
            } else {
                // mMention is set through deliverMentionType. If it is null or not in the
                // adapter, nothing is removed and only a warning is logged.
                if (mMention != null && mAdapter.removeMentionType(mMention)) {
                    super.onResponse(response);
                    //this is saved list we need to decrease the total count
                    try {
                        // The count is taken back from the label's own text, e.g. "42" becomes 41.
                        // If the label is not a plain integer, the parse throws, the error is
                        // logged and the label is left unchanged.
                        final int previous = Integer.valueOf(mTextViewTotalCount.getText().toString());
                        final int current = previous - 1;
                        if (current > 999) {
                            mTextViewTotalCount.setText(getString(R.string.mention_counter, 1000));
                        } else {
                            mTextViewTotalCount.setText(String.valueOf(previous - 1));
                        }

                    } catch (NumberFormatException nfe) {
                        LogIt.e(BaseReviewFragment.class, "error updating mention counter label");
                    }
                } else {
                    LogIt.w(BaseReviewFragment.class, "review was not deleted");
                }
            }
        }

        @Override
        public void deliverMentionType(MentionType result) {
            mMention = result;
        }
    }
}
