/*
 * Shows one or more competitor reviews as swipeable pages, with a bottom action bar for reply,
 * forward, ticket, translate, share and a user-chosen custom action. The reviews come either from
 * a single JSON byte-array extra or from a list held in the application's extra map, and the pager
 * is built at once or later, when the "review_date_filter" local broadcast arrives. Each page
 * change makes that review current and passes through onViewPageSelected, which updates the title,
 * the button states, the translate label and the custom icon, and starts a background language
 * check. The sub-options and more-options panels are tagged fragments, and opening either one
 * hides the other. Coach marks are shown in portrait, swipe first, and are recorded per user email
 * when hidden.
 */
package com.calvinor.revinateandroid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.espian.showcaseview.ShowcaseView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.flurry.android.FlurryAgent;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.CoachMarkPreference;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.bo.SocialMediaAccount;
import com.calvinor.revinateandroid.bo.User;
import com.calvinor.revinateandroid.ui.adapter.ReviewDetailPagerAdapter;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.GoogleTranslateHelper;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.SocialMediaAccountUtil;
import com.calvinor.revinateandroid.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Many of the views and fields used here (the tap buttons, mViewPager, mPagerAdapter,
 * mFragmentManager, mFragmentListener, mCurrentPositionViewPager) come from BaseViewPagerActivity.
 * mFragmentListener always points at the communicator of the fragment on the current page.
 */
public class ReviewDetailActivity extends BaseViewPagerActivity<CompetitorReview>
        implements View.OnClickListener, MoreOptionListener, BaseDetailFragment.ReviewActivityNotifier, ShowcaseView.OnShowcaseEventListener, View.OnLongClickListener, BaseViewPagerActivity.OnSocialMediaAccountSelected {

    /**
     * Action run by the custom bar button. It is stored in preferences so the choice survives
     * restarts, and MORE is used when nothing is stored.
     */
    public static enum CustomOptions {
        MORE, SAVE, FACEBOOK, TWITTER
    }


    /**
     * Tags used to find the panel fragments again through the fragment manager, including after
     * the activity is recreated and the field references are lost.
     */
    private static final String TAG_MORE_OPTIONS = "fragment_more_options";
    private static final String TAG_SUB_OPTIONS = "fragment_sub_options";

    /**
     * Holds one review on the JSON path, and stays empty there if parsing fails; otherwise it
     * holds whatever list the application stored. When it is null, onViewPageSelected returns
     * early.
     */
    private List<CompetitorReview> mCompetitorList;
    /**
     * The two panel flags are kept mutually exclusive: toggling one panel always sets the other
     * flag to false and hides that fragment.
     */
    private boolean mShowingMoreOptions;
    private boolean mShowingSubOptions;
    /**
     * True means the label offers "translate", so the shown text is untranslated; the value is
     * copied onto each review so that returning to a page restores its label.
     */
    private boolean mEnableTranslate = true;
    /**
     * When set, the bottom bar is hidden and no coach mark is started.
     */
    private boolean mIsLandscape = false;
    private static final int DEFAULT_POSITION = 0;

    private CalvinorAppPreferences mPreference;
    private CoachMarkPreference mCoachMarkPreference;
    private CustomOptions mCurrentCustomOption;
    /**
     * Computed in refreshCustomOption. Both are false for a review whose site id contains "10002";
     * otherwise they depend on whether an account of that type is available.
     */
    private boolean mEnableFacebook;
    private boolean mEnableTwitter;


    private SubOptionTabReviewFragment mSubOptionFragment;
    private MoreTapReviewFragment mMoreTapFragment;
    private CompetitorReview mCurrentCompetitorReview;

    /**
     * Loaded from the per-user coach-mark preferences in onCreate and set to true when the
     * matching showcase is hidden.
     */
    private boolean mShowedSwipeCoachmark;
    private boolean mShowedCustomButtonCoachmark;

    /**
     * The coach-mark overlay currently in use, if any; its view id (show_case_swipe or
     * show_case_custom) tells which coach mark it is.
     */
    protected ShowcaseView mShowCase;
    private ShowcaseView.ConfigOptions mConfigOptions;

    /**
     * Rotations played on the sub-options icon as its panel opens (out) and closes (in).
     */
    private Animation mRotateAnimIn;
    private Animation mRotateAnimOut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Temporary title; onViewPageSelected replaces it with the current review's property once
        // the pager is built.
        if (intent.hasExtra(Intent.EXTRA_TITLE)) {
            TextView title = (TextView) findViewById(R.id.toolbar_title);

            title.setText(intent.getStringExtra(Intent.EXTRA_TITLE));
        } else {
            LogIt.w(ReviewDetailActivity.class, "Title not supplied");
        }

        mPreference = CalvinorApplication.getPreferences();
        mCoachMarkPreference = CalvinorApplication.getCoachMarkPreference();


        // The getter and setter names are used as they stand. Storing MORE right away means later
        // reads find a value.
        mCurrentCustomOption = mPreference.getCurrenCustomOption();
        if (mCurrentCustomOption == null) {
            mCurrentCustomOption = CustomOptions.MORE;
            mPreference.setCurrenCustomOption(mCurrentCustomOption);
        }

        // The user's email is the key for the coach-mark preferences, both here and in
        // onShowcaseViewHide.
        String username = mPreference.getCurrentUser().getEmail();

        // The custom-button coach mark is only looked up once the swipe one has been seen.
        // Otherwise mShowedCustomButtonCoachmark stays false.
        mShowedSwipeCoachmark = mCoachMarkPreference.isCaseSwipeDetail(username);
        if (mShowedSwipeCoachmark) {
            mShowedCustomButtonCoachmark = mCoachMarkPreference.isCaseCustomButton(username);
        }


        mShowingSubOptions = false;
        mShowingMoreOptions = false;

        mRotateAnimIn = AnimationUtils.loadAnimation(this, R.anim.rotate_in);
        mRotateAnimOut = AnimationUtils.loadAnimation(this, R.anim.rotate_out);
        // fillAfter keeps the icon at the end angle of the last rotation instead of snapping back.
        mRotateAnimIn.setFillAfter(true);
        mRotateAnimOut.setFillAfter(true);

        // Text rows and image buttons lead to the same handlers in onClick. The custom button also
        // takes a long press, which resets it to MORE.
        mImageButtonTapResponse.setOnClickListener(this);
        mImageButtonTapEmail.setOnClickListener(this);
        mImageButtonTapTicket.setOnClickListener(this);
        mImageButtonCustom.setOnClickListener(this);
        mImageButtonCustom.setOnLongClickListener(this);
        mImageButtonTapSubOptions.setOnClickListener(this);
        mImageButtonTapTranslate.setOnClickListener(this);

        // Single-review path: the review arrives as Jackson-serialized bytes. Any parse or I/O
        // error is only logged, leaving the list empty.
        if (intent.hasExtra("review")) {
            mCompetitorList = new ArrayList<CompetitorReview>();
            try {
                CompetitorReview review = CalvinorApplication.getObjectMapper().readValue(intent.getExtras().getByteArray("review"), CompetitorReview.class);
                mCompetitorList.add(review);
            } catch (JsonParseException e) {
                LogIt.e(ReviewDetailActivity.class, e, e.getMessage());
            } catch (JsonMappingException e) {
                LogIt.e(ReviewDetailActivity.class, e, e.getMessage());
            } catch (IOException e) {
                LogIt.e(ReviewDetailActivity.class, e, e.getMessage());
            }
        } else {
            // Multi-review path: an unchecked cast of the list stored by the caller under "list";
            // it may be null if nothing was stored.
            mCompetitorList = (List<CompetitorReview>) CalvinorApplication.getInstance().getActivityExtraMap("list");
        }


        // The starting orientation is read from the display rotation; later changes arrive through
        // onConfigurationChanged.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            mBottomActionbar.setVisibility(View.GONE);
            mIsLandscape = true;
        }


        // With "extra_tag" set, the data is not ready yet and initViewPager runs from
        // mMessageReceiver instead.
        if (!intent.getBooleanExtra("extra_tag", false)) {
            initViewPager();
        } else {
            LogIt.d(ReviewDetailActivity.class, "Wating for finish service run on BaseReviewFragment");
        }

        // When the pager has not been built yet, no review is current, so SAVE shows the plain
        // save icon and the social flags come from the account check alone.
        refreshCustomOption();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-targets the custom-button coach mark after 100 ms so it points at the button's
        // position in the new layout.
        if (mShowCase != null && mShowCase.getId() == R.id.show_case_custom) {
            mShowCase.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mShowCase.setShowcaseView(mImageButtonCustom);
                }
            }, 100);
        }

        // Configurations that are neither landscape nor portrait leave the bar and the flag as
        // they were.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBottomActionbar.setVisibility(View.GONE);
            mIsLandscape = true;
            if (mShowCase != null) {
                mShowCase.hide();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBottomActionbar.setVisibility(View.VISIBLE);
            mIsLandscape = false;
        }


    }


    /**
     * Works in two steps: first it decides whether Facebook and Twitter posting is possible for
     * the current review, then it picks the custom button's icon from the current option.
     */
    private void refreshCustomOption() {
        // getIdFromUri's result is checked with contains, so an id such as "10002" or "110002"
        // both turn social posting off.
        if (mCurrentCompetitorReview != null && mCurrentCompetitorReview.getReviewSite() != null
                && StringUtil.getIdFromUri(mCurrentCompetitorReview.getReviewSite().getUri()).contains("10002")) {
            mEnableFacebook = false;
            mEnableTwitter = false;
        } else {
            mEnableFacebook = SocialMediaAccountUtil
                    .isAbleSocialMediaAccounts(SocialMediaAccount.AccountType.FACEBOOK);
            mEnableTwitter = SocialMediaAccountUtil
                    .isAbleSocialMediaAccounts(SocialMediaAccount.AccountType.TWITTER);
        }


        switch (mCurrentCustomOption) {
            case MORE:
                mImageButtonCustom.setImageResource(R.drawable.icon_action_tap_share);
                break;
            case SAVE:
                // SAVE shows the reverse action: a saved review gets the unsave icon.
                if (mCurrentCompetitorReview != null && mCurrentCompetitorReview.isSaved()) {
                    mImageButtonCustom.setImageResource(R.drawable.action_tap_unsave);
                } else {
                    mImageButtonCustom.setImageResource(R.drawable.action_tap_save);
                }
                break;
            case TWITTER:
                if (mEnableTwitter) {
                    mImageButtonCustom.setImageResource(R.drawable.icon_actiontap_twitter);
                } else {
                    mImageButtonCustom.setImageResource(R.drawable.icon_actiontap_twitter_disable);
                }
                break;
            case FACEBOOK:
                if (mEnableFacebook) {
                    mImageButtonCustom.setImageResource(R.drawable.icon_actiontap_facebook);
                } else {
                    mImageButtonCustom.setImageResource(R.drawable.icon_actiontap_facebook_disable);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Builds the adapter over mCompetitorList and opens the page given by the "position" extra, 0
     * by default. It runs from onCreate or again on each broadcast, in which case the whole
     * adapter is replaced.
     */
    private void initViewPager() {
        // Instantiate a ViewPager and a PagerAdapter.
        mPagerAdapter = new ReviewDetailPagerAdapter(mFragmentManager, mCompetitorList, this);
        int defaultPosition = getIntent().getIntExtra("position", DEFAULT_POSITION);
        ViewPager viewPager = mViewPager.getRefreshableView();
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(defaultPosition);
        // On the first run nothing is current yet; on a rebuild this is the review selected
        // before, and its translate flag is reset to true.
        if (mCurrentCompetitorReview != null) {
            mCurrentCompetitorReview.setTranslate(true);
        }
        // Called directly so the bar, title and fragment listener match the starting page.
        onViewPageSelected(defaultPosition);

        // Coach marks are shown only in portrait and once the login counter is above zero. The
        // swipe coach mark comes first, and the custom-button one only after the swipe one has
        // been seen.
        if (!mIsLandscape && mPreference.getCurrentUser().getLoginCounter() > 0) {
            if (!mShowedSwipeCoachmark) {
                showCaseSwipe();
            } else if (!mShowedCustomButtonCoachmark) {
                showCaseCustomButton();
            }
        }

        refreshCustomOption();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Unregistered in onStop, so a resume after a pause alone takes the earlier registration off first.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("review_date_filter"));
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent("detailView");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onResume. A coach mark is not left over a stopped screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (mShowCase != null) {
            mShowCase.hide();
        }
    }

    /**
     * Central refresh for a page change: it sets the current review and then brings every control
     * on the bar into line with that review.
     */
    @Override
    protected void onViewPageSelected(int position) {
        if (mCompetitorList == null)
            return;

        mCurrentCompetitorReview = mCompetitorList.get(position);
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);

        titleView.setText(mCurrentCompetitorReview.getProperty());

        // Rebinds the actions to the fragment on the new page, so save, translate and back presses
        // reach that fragment.
        mFragmentListener = mPagerAdapter.getFragmentCommunicator(position);

        // Ticket controls stay enabled only for a review that has no ticket yet.
        mImageButtonTapTicket.setEnabled(mCurrentCompetitorReview != null ? !mCurrentCompetitorReview.isTicketed() : false);
        mTapTicket.setEnabled(mCurrentCompetitorReview != null ? !mCurrentCompetitorReview.isTicketed() : false);
        mTextViewAddTicket.setEnabled(mCurrentCompetitorReview != null ? !mCurrentCompetitorReview.isTicketed() : false);

        if (!mCurrentCompetitorReview.isResponseDisallowed()) {
            mImageButtonTapResponse.setEnabled(true);
            mTextViewReply.setEnabled(true);
            mTapResponse.setEnabled(true);
        } else {
            mImageButtonTapResponse.setEnabled(false);
            mTextViewReply.setEnabled(false);
            mTapResponse.setEnabled(false);
        }

        // Restores this review's own translate state, since each review keeps its own flag.
        mEnableTranslate = mCurrentCompetitorReview.isTranslate();
        setTranslate(mEnableTranslate);

        // Starts a fresh language check for the new review; a check still running for an earlier
        // page drops its result.
        enableTranslate();
        refreshCustomOption();

        setSubOptionTabsState();
    }

    /**
     * Keeps the sub-options panel's save button in step with the current review, if the panel
     * exists.
     */
    private void setSubOptionTabsState() {
        if (mCurrentCompetitorReview != null && mSubOptionFragment != null) {
            mSubOptionFragment.setSaved(mCurrentCompetitorReview.isSaved());
        }
    }


    /**
     * Rebuilds the pager whenever "review_date_filter" is broadcast, which is how the deferred
     * "extra_tag" start finally builds it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initViewPager();
        }
    };

    @Override
    protected Class<CompetitorReview> getParserClass() {
        return CompetitorReview.class;
    }

    /**
     * Size of the review list used by the base pager activity.
     */
    @Override
    protected int getDataListSize() {
        return mCompetitorList.size();
    }


    /**
     * Each action has two view ids, the text row and the image button, and both lead to the same
     * handler. image_button_tap_more is the custom button and goes through the stored custom
     * option.
     */
    @Override
    public void onClick(View v) {
        // The listener may not be set yet if no page change has run, so it is looked up from the
        // base class's current page position.
        if (mFragmentListener == null) {
            mFragmentListener = mPagerAdapter
                    .getFragmentCommunicator(mCurrentPositionViewPager);
        }
        switch (v.getId()) {
            case R.id.tap_share:
                FlurryAgent.logEvent("Share");
                onTapSubOptionClick(mCurrentCompetitorReview);
                break;
            case R.id.image_button_tap_sub_option:
                FlurryAgent.logEvent("Share");
                onTapSubOptionClick(mCurrentCompetitorReview);
                break;
            case R.id.image_button_tap_more:
                onCustomOptionClick();
                break;
            case R.id.tap_response:
                FlurryAgent.logEvent("Response");
                onTapResponseClick();
                break;
            case R.id.image_button_tap_response:
                FlurryAgent.logEvent("Response");
                onTapResponseClick();
                break;
            case R.id.tap_email:
                FlurryAgent.logEvent("Forward");
                onTapEmailClick();
                break;
            case R.id.image_button_tap_mail:
                FlurryAgent.logEvent("Forward");
                onTapEmailClick();
                break;
            case R.id.tap_translate:
                onTranslateClicked();
                break;
            case R.id.image_button_tap_translate:
                onTranslateClicked();
                break;
            case R.id.tap_add_ticked:
                onTapAddTicketClick();
                break;
            case R.id.image_button_tap_add_ticked:
                onTapAddTicketClick();
                break;

            default:
                break;
        }

    }

    /**
     * A long press on the custom button switches it back to MORE, and changeCustomOption then
     * opens the more panel. When that panel is already showing, nothing changes. Returning true
     * consumes the event, so the press does not also count as a click.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.image_button_tap_more) {
            if (!mShowingMoreOptions) {
                changeCustomOption(CustomOptions.MORE);
            }
            return true;
        }
        return false;
    }


    /**
     * Saving is done by the page's fragment; its result comes back through notifySavedItem.
     */
    private void onSaveUnsaveCompetitorReview() {
        if (mFragmentListener != null) {
            mFragmentListener.onSaveUnSaveClick();
        } else {
            LogIt.e(ReviewDetailActivity.class, "Fragment Listener is null, review can not be saved");
        }
    }

    /**
     * Runs the stored custom option. When the chosen social network is not available, an error
     * dialog is shown instead of the account picker.
     */
    private void onCustomOptionClick() {


        switch (mCurrentCustomOption) {
            case MORE:
                onTapMoreClick();
                break;
            case SAVE:
                onSaveUnsaveCompetitorReview();
                break;
            case FACEBOOK:
                if (mEnableFacebook) {
                    showSocialAccountFragment(SocialMediaAccount.AccountType.FACEBOOK);
                } else {
                    DialogUtil.createAlertDialog(this,
                            R.string.error_title,
                            R.string.no_accounts);
                }
                break;
            case TWITTER:
                if (mEnableTwitter) {
                    showSocialAccountFragment(SocialMediaAccount.AccountType.TWITTER);
                } else {
                    DialogUtil.createAlertDialog(this,
                            R.string.error_title,
                            R.string.no_accounts);
                }
                break;

            default:
                break;

        }
    }


    /**
     * Toggles the sub-options panel. First tap: the flag turns true, no fragment exists yet, so
     * one is created, the icon rotates out and the fragment is added. Second tap: the flag turns
     * false, and the existing fragment is hidden while the icon rotates back in.
     */
    private void onTapSubOptionClick(CompetitorReview competitorReview) {
        mShowingMoreOptions = false;
        mShowingSubOptions = !mShowingSubOptions;

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out,
                R.anim.push_up_in, R.anim.push_up_out);

        Fragment subOptionFragment = mFragmentManager.findFragmentByTag(TAG_SUB_OPTIONS);
        // After recreation the fragment manager still holds the panel while the field is null, so
        // the field is pointed at it again and its listener is reattached.
        if (subOptionFragment instanceof SubOptionTabReviewFragment && mSubOptionFragment == null) {
            mSubOptionFragment = (SubOptionTabReviewFragment) subOptionFragment;
            mSubOptionFragment.setSubMoreOptionListener(this);
        }

        // The more panel is hidden whenever the sub panel is toggled, matching the flag cleared
        // above.
        Fragment moreOptionFragment = mFragmentManager.findFragmentByTag(TAG_MORE_OPTIONS);
        if (moreOptionFragment != null)
            transaction.hide(moreOptionFragment);

        if (mSubOptionFragment != null) {
            // The save state is refreshed on each toggle because the current review may have
            // changed since the panel was created.
            mSubOptionFragment.setSaved(competitorReview.isSaved());

            if (mShowingSubOptions) {
                mImageViewSubOptions.startAnimation(mRotateAnimOut);
                transaction.show(mSubOptionFragment);
            } else {
                mImageViewSubOptions.startAnimation(mRotateAnimIn);
                transaction.hide(mSubOptionFragment);
            }
        } else {
            // The Facebook, Twitter and translate flags reach the panel only here, at creation;
            // later toggles update only its save state.
            mSubOptionFragment = SubOptionTabReviewFragment.newInstance(
                    competitorReview.isSaved(), mEnableFacebook, mEnableTwitter, mEnableTranslate);
            mSubOptionFragment.setSubMoreOptionListener(this);
            mImageViewSubOptions.startAnimation(mRotateAnimOut);
            transaction.add(R.id.layout_sub_options, mSubOptionFragment,
                    TAG_SUB_OPTIONS);
        }

        transaction.commit();
    }


    /**
     * Toggles the more-options panel where the user picks the custom option, after closing any
     * coach mark and the sub panel.
     */
    private void onTapMoreClick() {
        // dismiss show case view if showing
        if (mShowCase != null && mShowCase.isShown()) {
            mShowCase.hide();
        }

        mShowingSubOptions = false;

        mShowingMoreOptions = !mShowingMoreOptions;

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);

        Fragment moreOptionFragment = mFragmentManager.findFragmentByTag(TAG_MORE_OPTIONS);
        Fragment subOptionFragment = mFragmentManager.findFragmentByTag(TAG_SUB_OPTIONS);
        // Same reattachment as for the sub panel, for the case where the more panel survived
        // recreation.
        if (moreOptionFragment instanceof MoreTapReviewFragment && mMoreTapFragment == null) {
            mMoreTapFragment = (MoreTapReviewFragment) moreOptionFragment;
            mMoreTapFragment.setSubMoreOptionListener(this);
        }

        // Hiding the sub panel also rotates its icon back, even when that panel was already
        // hidden.
        if (subOptionFragment != null) {
            transaction.hide(subOptionFragment);
            mImageViewSubOptions.startAnimation(mRotateAnimIn);
        }

        if (moreOptionFragment != null) {

            if (mShowingMoreOptions)
                transaction.show(mMoreTapFragment);
            else
                transaction.hide(mMoreTapFragment);
        } else {
            // The panel is sized from the custom button's measured width and shifted by the
            // button's left edge so that it lines up above the button.
            if (mMoreTapFragment == null) {
                mMoreTapFragment = MoreTapReviewFragment
                        .newInstance(mImageButtonCustom.getMeasuredWidth(), mCurrentCompetitorReview.isSaved());
                mMoreTapFragment.setSubMoreOptionListener(this);
                mContainerMoreOptions.setPadding(mImageButtonCustom.getLeft(), 0, 0, 0);
            }
            transaction.add(R.id.layout_more_options, mMoreTapFragment,
                    TAG_MORE_OPTIONS);
        }

        transaction.commit();
    }


    /**
     * Order matters: the icon is refreshed first, then the more panel is toggled, and only then is
     * the choice stored and synced. Example: with the panel open, picking Save sets SAVE, shows
     * the save icon and flips the panel flag to false, which hides the panel.
     */
    private void changeCustomOption(CustomOptions option) {
        mCurrentCustomOption = option;

        refreshCustomOption();
        onTapMoreClick();
        mPreference.setCurrenCustomOption(mCurrentCustomOption);
        CalvinorApplication.getState().sync();
    }

    /**
     * Handles buttons from both panels: ids with "sub" come from the sub-options panel and act at
     * once, while the others set the custom option.
     */
    @Override
    public void onMoreClick(View view) {
        int id = view.getId();
        // everything except the custom-option choices closes the sub options panel first
        if (id != R.id.button_tap_save && id != R.id.button_tap_facebook && id != R.id.button_tap_twitter) {
            onTapSubOptionClick(mCurrentCompetitorReview);
        }
        switch (id) {
            // Panel buttons open the account picker directly, without checking the enable flags
            // used by the custom button.
            case R.id.button_tap_sub_facebook:
                showSocialAccountFragment(SocialMediaAccount.AccountType.FACEBOOK);
                break;
            case R.id.button_tap_sub_save:
                onSaveUnsaveCompetitorReview();
                break;
            case R.id.button_tap_sub_twitter:
                showSocialAccountFragment(SocialMediaAccount.AccountType.TWITTER);
                break;
            case R.id.button_tap_facebook:
                changeCustomOption(CustomOptions.FACEBOOK);
                break;
            case R.id.button_tap_save:
                changeCustomOption(CustomOptions.SAVE);
                break;
            case R.id.button_tap_twitter:
                changeCustomOption(CustomOptions.TWITTER);
                break;
            default:
                break;

        }
    }

    /**
     * The fragment receives the state before the flip. Example: with the flag true, the fragment
     * gets true, the flag becomes false, and the label switches to "review_untranslate". The new
     * state is also stored on the review for the next visit to its page.
     */
    private void onTranslateClicked() {
        if (mFragmentListener != null) {
            mFragmentListener.onTranslateClick(mEnableTranslate);
            mEnableTranslate = !mEnableTranslate;
            setTranslate(mEnableTranslate);
            mCurrentCompetitorReview.setTranslate(mEnableTranslate);
        }
    }

    /**
     * Changes only the label text; the translation itself is done by the page fragment.
     */
    public void setTranslate(boolean enableTranslate) {
        if (enableTranslate) {
            mTextViewTranslate.setText(R.string.review_translate);
        } else {
            mTextViewTranslate.setText(R.string.review_untranslate);
        }
    }


    /**
     * A new thread starts for every page selection, and TranslateThread keeps a stale result from
     * reaching the current page.
     */
    private void enableTranslate() {
        new Thread(new TranslateThread()).start();
    }


    /**
     * Detects the language of the title, or of the body when the title is empty, and does nothing
     * when both are empty. If it matches the user's language (default "en"), the translate
     * controls are disabled, on the main thread and only while that review is still the current
     * one. Any exception is only logged.
     */
    class TranslateThread implements Runnable {
        @Override
        public void run() {
            try {
                GoogleTranslateHelper translateHelper = GoogleTranslateHelper.getInstance(ReviewDetailActivity.this);
                String language = null;
                // A local copy is taken because the field changes when the user swipes while
                // detection is running.
                final CompetitorReview review = mCurrentCompetitorReview;

                String title = review.getTitle();

                if (TextUtils.isEmpty(title)) {
                    title = review.getBody();
                }

                if (TextUtils.isEmpty(title)) {
                    return;
                }

                language = translateHelper.getSourceLanguage(title);

                User user = CalvinorApplication.getPreferences().getCurrentUser();

                // "en" is used when the user has no language or no Google Translate name for it.
                String userLanguage = "en";
                if (user.getCurrentLanguage() != null && user.getCurrentLanguage().getGoogleTranslateName() != null) {
                    userLanguage = user.getCurrentLanguage().getGoogleTranslateName();
                }

                // No UI update is posted once the activity is finishing or destroyed.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                // If detection returns null, this throws a NullPointerException, which the catch
                // below logs.
                final boolean sameLanguage = language.equalsIgnoreCase(userLanguage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (review != mCurrentCompetitorReview) {
                            return;
                        }
                        // Translation is offered only when the source language differs. The
                        // controls are re-enabled explicitly because the previous page may have
                        // disabled them.
                        if (sameLanguage) {
                            mTapTranslate.setEnabled(false);
                            mTextViewTranslate.setEnabled(false);
                            mImageButtonTapTranslate.setEnabled(false);
                        } else {
                            mTapTranslate.setEnabled(true);
                            mTextViewTranslate.setEnabled(true);
                            mImageButtonTapTranslate.setEnabled(true);
                        }
                    }
                });

            } catch (Exception e) {
                Log.e(ReviewDetailActivity.class.getSimpleName(), e.getLocalizedMessage());
            }

        }
    }


    /**
     * Sets the enabled state of all three ticket controls from the submit result.
     */
    @Override
    public void onTicketSubmitted(boolean success) {
        mImageButtonTapTicket.setEnabled(success);
        mTextViewAddTicket.setEnabled(success);
        mTapTicket.setEnabled(success);
    }

    /**
     * Once a response is posted, the reply controls are disabled, the same state used for reviews
     * that disallow responses.
     */
    @Override
    public void onReviewResponded() {
        mImageButtonTapResponse.setEnabled(false);
        mTextViewReply.setEnabled(false);
        mTapResponse.setEnabled(false);
    }

    /**
     * The swipe coach mark can't be closed by tapping outside; it closes through back, a rotation
     * to landscape or onStop.
     */
    private void showCaseSwipe() {
        mConfigOptions = new ShowcaseView.ConfigOptions();
        mConfigOptions.hideOnClickOutside = false;

        mShowCase = ShowcaseView.insertShowcaseView(mViewPager, this,
                R.string.show_case_swipe, 0, mConfigOptions);

        mShowCase.setId(R.id.show_case_swipe);
        mShowCase.setShowcaseIndicatorScale(0f);
        mShowCase.setOnShowcaseEventListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A right-to-left swipe at mid-height from three quarters to one quarter of the width. On
        // a 1080 by 1920 screen it runs from (810, 960) to (270, 960).
        mShowCase.animateGestureSwipe(metrics.widthPixels / 4 * 3,
                metrics.heightPixels / 2, metrics.widthPixels / 4,
                metrics.heightPixels / 2);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.case_swipe, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.coachmark_anim);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }

        // Index 0 places the hint layout beneath the showcase's other children, centered by the
        // rule above.
        mShowCase.addView(view, 0, params);
        mShowCase.startAnimation(animation);

        mShowCase.show();

        FlurryAgent.logEvent("FTUE-Review-Detail");
    }


    private void showCaseCustomButton() {
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {

    }

    /**
     * Records the hidden coach mark for this user and syncs at once. After the swipe coach mark,
     * the custom-button one follows in portrait.
     */
    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
        String username = mPreference.getCurrentUser().getEmail();

        if (showcaseView.getId() == R.id.show_case_swipe) {
            mCoachMarkPreference.setCaseSwipeDetail(username);
            CalvinorApplication.getState().sync();

            mShowedSwipeCoachmark = true;
            if (!mIsLandscape) {
                showCaseCustomButton();
            }

        } else if (showcaseView.getId() == R.id.show_case_custom) {
            mCoachMarkPreference.setShowedCustomButton(username);
            CalvinorApplication.getState().sync();

            mShowedCustomButtonCoachmark = true;

        }


    }

    @Override
    public void onBackPressed() {
        // The fragment always hears the back press. If a showcase is up, only the showcase closes;
        // otherwise the base class returns the paging result and finishes.
        if (mFragmentListener != null) {
            mFragmentListener.onBackPressed();
        }

        if (mShowCase != null && mShowCase.isShown()) {
            mShowCase.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The current review's saved flag and the icon are updated only while the custom option is
     * SAVE, since only that icon shows saved state.
     */
    @Override
    public void notifySavedItem(boolean isSaved) {
        if (mCurrentCustomOption == CustomOptions.SAVE) {
            mCurrentCompetitorReview.setSaved(isSaved);
            refreshCustomOption();
        }

    }

    /**
     * Opens the post screen with review details as string extras. The (int) cast drops any
     * fraction, so a rating of 4.5 is sent as "4".
     */
    @Override
    public void onSocialMediaAccountSelected(SocialMediaAccount account) {
        Intent intent = new Intent(this, SocialMediaPostActivity.class);
        intent.putExtra("is_review", true);
        intent.putExtra("review_author", mCurrentCompetitorReview.getAuthor());
        intent.putExtra("review_rating", String.valueOf((int) mCurrentCompetitorReview.getRating()));
        intent.putExtra("review_site", mCurrentCompetitorReview.getReviewSite()
                .getWebsiteName());
        intent.putExtra("review_url", mCurrentCompetitorReview.getReviewUrl());

        intent.putExtra("account_type", account.getAccountType());
        intent.putExtra("endpoint", account.getUri());
        startActivity(intent);
    }

}
