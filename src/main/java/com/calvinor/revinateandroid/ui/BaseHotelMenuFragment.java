/*
 * Builds a left-hand hotel menu fragment and runs a one-time, per-user coach mark on its back
 * button. onCreate reads from stored preferences whether the current user's email has already seen
 * the coach mark. If not, a shadow view is shown. setUpCaseSelectAccount opens the host's sliding
 * menu if needed, then inserts a ShowcaseView and a yellow box drawn by four line views.
 * Sliding-menu listeners keep the menu open while the coach mark is up. onShowcaseViewHide records
 * the coach mark as seen. The host activity must implement three interfaces, checked in onAttach.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.espian.showcaseview.ShowcaseView;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.CoachMarkPreference;
import com.calvinor.revinateandroid.bo.Hotel;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.bo.UserGroup;
import com.calvinor.revinateandroid.util.FragmentClickListener;
import com.calvinor.revinateandroid.util.NetworkStateCommunicator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class BaseHotelMenuFragment extends BaseMenuFragmentNetwork implements ShowcaseView.OnShowcaseEventListener{
	
	protected ExpandableListView mListView;
	protected FragmentClickListener mListener;
	protected NetworkStateCommunicator.NavMenuItemListener mNavMenuListener;
	protected List<Hotel> mHotelList = new ArrayList<Hotel>();
	protected ImageButton mBtnBack;
	protected ImageButton mBtnSearch;
	protected ProgressBar mProgressBar;
	protected CalvinorAppPreferences mPreferences;
	protected ShowcaseView mShowCase;
	/**
	 * Null until initYellowBox runs, which is why setYellowBoxVisibility checks for null.
	 */
	private List<View> mViewLineList;
	/**
	 * Read in initComponents, so it must be set in onCreate before the view is created.
	 */
	protected boolean mHasSeenShowCase;
	/**
	 * Set only when the coach mark is pending, or later in onShowcaseViewHide.
	 */
	private View mShadowView;
	private CoachMarkPreference mCoachMarkPreference;
	private CoachMarkCommunicator mCoachMarkCommunicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mPreferences = CalvinorApplication.getPreferences();
	    mCoachMarkPreference = CalvinorApplication.getCoachMarkPreference();
	    // Requires a current user with an email, since the seen flag is stored per email address.
	    String email = mPreferences.getCurrentUser().getEmail();
	    mHasSeenShowCase = mCoachMarkPreference.isCaseSelectAccount(email);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	
		View view = inflater.inflate(R.layout.fragment_left_sub_menu_layout, container, false);
		initComponents(view);
		return view;
	}
    
    protected void initComponents(View view) {
    	mListView = (ExpandableListView) view.findViewById(R.id.left_menu);
    	mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
    	mBtnBack = (ImageButton) view.findViewById(R.id.left_nav_back);
    	mBtnSearch = (ImageButton) view.findViewById(R.id.search_btn);
    	mBtnBack.setOnClickListener(new HeaderBackClickListener());
    	if(!mHasSeenShowCase) {
    	    mShadowView = view.findViewById(R.id.menu_shadown_view);
    	    // A pending coach mark shows the shadow as soon as the view is built.
    	    mShadowView.setVisibility(View.VISIBLE);
    	}
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    try {
	      // All three casts share one try, so the rethrown message names every required interface.
	      mListener = (FragmentClickListener) activity;
	      mNavMenuListener = (NetworkStateCommunicator.NavMenuItemListener) activity;
	      mCoachMarkCommunicator = (CoachMarkCommunicator) activity;
	    } catch (ClassCastException e) {
	      throw new ClassCastException(activity.toString()
	          + " must implement FragmentClickListener or NavMenuItemListener or CoachMarkCommunicator");
	    }
	}
	
	
	@Override
	public void onDetach() {
	  super.onDetach();
	  // Cleanup runs only when a showcase was created. It removes the menu listeners so they stop
	  // acting on this fragment after detach.
	  if(mShowCase != null) {
	      SlidingMenu slideMenu = mListener.getSlideMenu();
	      slideMenu.setOnOpenedListener(null);
	      slideMenu.setOnClosedListener(null);
	      mShadowView.setVisibility(View.GONE);
	      mCoachMarkCommunicator.hideShadow();
	      setYellowBoxVisibility(View.GONE);
	      if(mShowCase.isShown()) {
              mShowCase.hide();
          }
	      mShowCase = null;
	  }
      
	}
	
	protected void showProgressBar() {
		mListView.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
    protected void hideProgressBar() {
        mListView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }
    
    private void showCaseSelectAccount()  {
        ShowcaseView.ConfigOptions configOptions = new ShowcaseView.ConfigOptions();
        configOptions.hideOnClickOutside = false;
        // hideOnClickOutside is false, so only the showcase's own controls dismiss it. Registering
        // this fragment as listener makes onShowcaseViewHide run on dismissal.
        mShowCase = ShowcaseView.insertShowcaseView(mBtnBack, getActivity(), R.string.show_case_select_account, 0, configOptions);
        setYellowBoxVisibility(View.VISIBLE);
        mShowCase.setShowcaseIndicatorScale(0f);
        mShowCase.setOnShowcaseEventListener(BaseHotelMenuFragment.this);
        FlurryAgent.logEvent("FTUE-Context");
    }
    
    protected void setUpCaseSelectAccount() {
        SlidingMenu slideMenu = mListener.getSlideMenu();
        // If the menu is already open, the coach mark is shown now. Otherwise the menu is opened
        // first and MenuOpenedListener shows it once the menu is open.
        if(mListener.isSlideMenuOpened()) {
            // On the toggle path MenuOpenedListener fills the line list once the menu is open.
            initYellowBox(getView());
            showCaseSelectAccount();
        } else {
            slideMenu.setOnOpenedListener(new MenuOpenedListener());
            slideMenu.toggle();
        }
        // Set on both paths, so closing the menu while the coach mark is visible is handled either
        // way.
        slideMenu.setOnClosedListener(new MenuClosedListener());
    
    }
    
    
    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
        // Marks the coach mark as seen for this email, then syncs state so it is not shown again.
        mCoachMarkPreference.setCaseSelectAccount(mPreferences.getCurrentUser().getEmail());
        CalvinorApplication.getState().sync();
        mHasSeenShowCase = true;
        SlidingMenu slideMenu = mListener.getSlideMenu();
        // Clearing the opened listener stops a later open from inserting another showcase.
        slideMenu.setOnOpenedListener(null);
        // From now on, each close while mShowCase is set but not shown reopens the menu.
        slideMenu.setOnClosedListener(new MenuForcingOpened());
        if(mShadowView == null) {
            // Looked up lazily because initComponents skips it when the coach mark was already
            // seen at creation.
            mShadowView = getView().findViewById(R.id.menu_shadown_view);
        }
        mShadowView.setVisibility(View.VISIBLE);
        mCoachMarkCommunicator.showShadow();
        setYellowBoxVisibility(View.VISIBLE);
     
        
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
        
    }

    private void initYellowBox(View view) {
        mViewLineList = new LinkedList<View>();
        mViewLineList.add(view.findViewById(R.id.line_top));
        mViewLineList.add(view.findViewById(R.id.line_bottom));
        mViewLineList.add(view.findViewById(R.id.line_left));
        mViewLineList.add(view.findViewById(R.id.line_right));
    }
    
    private void setYellowBoxVisibility(int visibility) {
        if(mViewLineList != null) {
            ListIterator<View> iterator = mViewLineList.listIterator();
            while(iterator.hasNext()) {
                iterator.next().setVisibility(visibility);
            }
        }
    }
    
    private class HeaderBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    }
    
    protected Hotel getAllHotel(UserGroup currentGroup) {
    	Hotel all = new Hotel();
    	all.setReviews(currentGroup.getReviews());
    	all.setSearchFolders(currentGroup.getSearchFolders());
    	all.setUri(currentGroup.getUri());
    	all.setUsers(currentGroup.getUsers());
    	all.setSnapshots(currentGroup.getSnapshots());
    	all.setName(getString(R.string.all_properties_reviews));
    	// The subtitle is empty when the group has no properties counter; otherwise the counter is
    	// formatted into properties_subtitle.
    	all.setDisplayName(TextUtils.isEmpty(currentGroup.getPropertiesCounter()) ? "" : getString(R.string.properties_subtitle, currentGroup.getPropertiesCounter()));
    	all.setSavedMentions(currentGroup.getSavedMentions());
    	all.setSavedReviews(currentGroup.getSavedReviews());
    	all.setHeaderTitle(currentGroup.getDisplayName());
    	// Marks this aggregate as representing the whole group rather than a single hotel.
    	all.setIsHotel(false);
    	all.setHotels(currentGroup.getHotels());
    	return all;
    }
    
    private class MenuClosedListener implements SlidingMenu.OnClosedListener {
        @Override
        public void onClosed() {
            // Closing the menu mid coach mark hides the showcase and toggles the menu straight
            // back open.
            if(mShowCase != null && mShowCase.isShown()) {
                mShowCase.hide();
                mListener.getSlideMenu().toggle();
            }
            
        }
        
    }
    
    private class MenuForcingOpened implements SlidingMenu.OnClosedListener {
        @Override
        public void onClosed() {
            if(mShowCase != null && !mShowCase.isShown()) {
               mListener.getSlideMenu().toggle();
            }
        }
    }
    
    private class MenuOpenedListener implements SlidingMenu.OnOpenedListener {
        @Override
        public void onOpened() {
            initYellowBox(getView());
            showCaseSelectAccount();
        }
    }
    
    protected void hideTopShadow() {
        if(mShadowView != null) {
            mShadowView.setVisibility(View.GONE);
        }
    }
    
    public interface CoachMarkCommunicator {
        public void hideShadow();
        public void showShadow();
    }
}
