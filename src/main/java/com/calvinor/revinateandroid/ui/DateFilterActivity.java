/*
 * Lets the user pick a date filter for either the review list or the snapshot view and returns it
 * to the caller as a query string and a display text. The "is_snatshot" intent extra chooses
 * between the two. onCreate restores the from and to dates and the spinner position, either from
 * saved state or from the matching preferences. It then fills the spinner from the cached filter
 * list, or starts a fetch whose listener fills it later. The last spinner entry stands for a
 * custom range: selecting it shows the date layout, whose fields open a DatePickerDialogFragment
 * that reports back through onDateSet. The done menu item saves the choice and finishes with
 * RESULT_OK.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.DateFilter;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.net.DateFilterNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.util.DateFilterHelper;
import com.calvinor.revinateandroid.util.ProgressBarAction;
import com.calvinor.revinateandroid.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateFilterActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {
	/**
	 * Dialog fragment that keeps the initial date and the field it edits in its arguments, so both
	 * survive the fragment being recreated; on a pick it tags the DatePicker with that field's id
	 * and forwards the date to the host activity.
	 */
	public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		private static final String KEY = "date";
		private static final String ID = "id";
		private int mId;
		private DatePickerDialog.OnDateSetListener mListener;
		
		/**
		 * Only the calendar's current time is stored, as a Date, together with
		 * R.id.date_picker_from or R.id.date_picker_to as the field id.
		 */
		public static DatePickerDialogFragment newInstance(Calendar calendar, boolean isDateFrom) {
			DatePickerDialogFragment fragment = new DatePickerDialogFragment();
			
			Bundle bundle = new Bundle();
			Date date = calendar.getTime();
			bundle.putSerializable(KEY, date);
			
			int id;
			if(isDateFrom) {
				id = R.id.date_picker_from;
			} else {
				id = R.id.date_picker_to;
			}
			bundle.putInt(ID, id);
			fragment.setArguments(bundle);
			
			return fragment;
		}
		
		@Override 
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle arguments = getArguments();
			Date date = (Date) arguments.get(KEY);
			// mId is set only here, so onDateSet relies on the dialog having been built from these
			// arguments.
			mId = arguments.getInt(ID);
			// use the passed date as the initial date in the picker
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// The host must implement OnDateSetListener; any other host fails at attach time
				// with a ClassCastException that names the activity.
				mListener = (DatePickerDialog.OnDateSetListener) activity;
			} catch(ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnDateSetListener");
			}
		}
		
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			if(mListener != null) {
				 // The picker's id is overwritten with the field id, so the activity's onDateSet
				 // can tell the from and to fields apart by view id.
				 view.setId(mId);
				 mListener.onDateSet(view, year, month, day);	
			} 
		}
	}
	
	/**
	 * Keys under which onSaveInstanceState stores the two calendars and the spinner position, read
	 * back in onCreate.
	 */
	private static final String DATE_TO = "date_to";
	private static final String DATE_FROM = "date_from";
	private static final String LAST_SELECTION = "last_selection";
	private Calendar mDateFrom;
	private Calendar mDateTo;
	/**
	 * Set once from the intent extra; it picks which set of preference values is read in onCreate
	 * and written on done.
	 */
	private boolean mIsSnapShot;
	private EditText mTextViewDateTo;
	private EditText mTextViewDateFrom;
	private Spinner mSpinnerDateFilter;
	private View mLayoutDateFilter;
	private CalvinorAppPreferences mPreferences;

	/**
	 * Fills the spinner when the fetched list arrives; no stored position is applied on this path.
	 */
	private class DateFilterListener extends DateFilterNetworkListener {
		
		public DateFilterListener(ServiceAction showAction, FragmentActivity activity) {
			super(activity, showAction);
		}
		
		@Override
		public void onResponse(List<DateFilter> response) {
			super.onResponse(response);
			populateSpinner(response);
		}
	}
	
	/**
	 * Returns true only when the cached list is non-empty and current. Otherwise it starts a
	 * fetch, and DateFilterListener fills the spinner later; in that case the saved selection is
	 * not reapplied.
	 */
	private boolean loadedDateFilters() {
		List<DateFilter> list = DateFilterHelper.getDateFilterList();
		if(list == null || list.isEmpty() || !DateFilterHelper.isUpdate()) {
			DateFilterListener listener = new DateFilterListener(new ProgressBarAction(this), this);
			listener.showAction();
			CalvinorApi.getDateFilters(listener);
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces the spinner's adapter. Selection changes then reach onItemSelected, which styles
	 * the shown text and toggles the custom range layout.
	 */
	private void populateSpinner(List<DateFilter> list) {
		ArrayAdapter<DateFilter> spinnerAdapter = new ArrayAdapter<DateFilter>(this, R.layout.spinner_item, list);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mSpinnerDateFilter.setAdapter(spinnerAdapter);
	}
	
	/**
	 * Opens a picker set to the given calendar; isDateFrom decides which field and which calendar
	 * the result replaces.
	 */
	void showCalendarPicker(Calendar date, boolean isDateFrom){
		DialogFragment newFragment = DatePickerDialogFragment.newInstance(date, isDateFrom);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag("dialog");
		if (prev != null) {
		    ft.remove(prev);
		}
		ft.addToBackStack(null);
		newFragment.show(fragmentManager, "dialog");
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_filter);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView title = ((TextView) toolbar.findViewById(R.id.toolbar_title));
		title.setText(getResources().getString(R.string.date_filter));
		View view = findViewById(android.R.id.home);
		if (view != null) {
			view.setPadding(0, 0, 8, 0);
		}
		mPreferences = CalvinorApplication.getPreferences();
		// The extra key is read exactly as written; when it is absent, the activity works on the
		// review filter.
		boolean isSnapShot = getIntent().getBooleanExtra("is_snatshot", false);
		mIsSnapShot = isSnapShot;
		int lastSelection = 0;
		// Saved state takes priority over preferences, so a recreated activity keeps picks that
		// have not been confirmed yet.
		if(savedInstanceState != null) {
			mDateFrom = (Calendar) savedInstanceState.get(DATE_FROM);
			mDateTo = (Calendar) savedInstanceState.get(DATE_TO);
			lastSelection = savedInstanceState.getInt(LAST_SELECTION);
		} else {
			if(!isSnapShot) {
				mDateFrom = mPreferences.getDateFrom();
				mDateTo = mPreferences.getDateTo();
				// A missing stored position falls back to the first entry.
				Integer reviewPosition = mPreferences.getFilterReviewPosition();
				if(reviewPosition == null) {
					reviewPosition = 0;
				}
				lastSelection = reviewPosition.intValue();
			} else {
				mDateFrom = mPreferences.getSnapShotDateFrom();
				mDateTo = mPreferences.getSnapShotDateTo();
				// Missing snapshot dates default to the current time, so the text fields below
				// have a date to format.
				if(mDateFrom == null) {
					mDateFrom = Calendar.getInstance();
				}
				if(mDateTo == null) {
					mDateTo = Calendar.getInstance();
				}
				lastSelection = mPreferences.getFilterSnapShotPosition();
			}
		}

		mLayoutDateFilter = findViewById(R.id.layout_date_filter);
		mSpinnerDateFilter = (Spinner) findViewById(R.id.spinner_date_filter);
		mTextViewDateFrom = (EditText) findViewById(R.id.text_view_date_from);
		mTextViewDateTo = (EditText) findViewById(R.id.text_view_date_to);
		mSpinnerDateFilter.setOnItemSelectedListener(this);
		// Without a key listener the fields take no typed input; they change only through the
		// picker opened on click.
		mTextViewDateFrom.setKeyListener(null);
		mTextViewDateTo.setKeyListener(null);
		
		mTextViewDateFrom.setOnClickListener(this);
		mTextViewDateTo.setOnClickListener(this);
		
		mTextViewDateFrom.setText(StringUtil.getDateFilter(mDateFrom.getTime()));
		mTextViewDateTo.setText(StringUtil.getDateFilter(mDateTo.getTime()));
		
		if(loadedDateFilters()) {
			List<DateFilter> list = DateFilterHelper.getDateFilterList();
			populateSpinner(list);		
			// An out-of-range position resets to 0. For example, 5 with a list of 4 entries, or -1
			// saved before the list loaded, both become 0.
			if(lastSelection < 0 || lastSelection >= list.size()) {
				lastSelection = 0;
			}
			mSpinnerDateFilter.setSelection(lastSelection);
		}	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.date_filter_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore dates that have been picked but not confirmed.
		outState.putSerializable(DATE_FROM, mDateFrom);
		outState.putSerializable(DATE_TO, mDateTo);
		// Before the spinner has items, this saves INVALID_POSITION (-1), which the range check in
		// onCreate turns into 0.
		outState.putInt(LAST_SELECTION, mSpinnerDateFilter.getSelectedItemPosition());
	}
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Starts from the current time and replaces only year, month and day, so the time of day
		// comes from now. The month is zero-based on both sides, e.g. 0 for January, so it passes
		// through unchanged. The zone is set to UTC before the Date is taken.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		calendar.setTimeZone(timeZone);
		Date date = calendar.getTime();
		String filterDate = StringUtil.getDateFilter(date);
		// The id set by the dialog fragment selects the field; any other id is treated as the to
		// date.
		if(view.getId() == R.id.date_picker_from) {
			mDateFrom = calendar;
			mTextViewDateFrom.setText(filterDate);
		} else {
			mDateTo = calendar;
			mTextViewDateTo.setText(filterDate);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation finishes without calling setResult, so the caller gets the default
            // canceled result.
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_done:
        		onClickDoneButton();
        		return true;
            default:
        		return false;
        }
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.text_view_date_from:
			showCalendarPicker(mDateFrom, true);
			break;
		case R.id.text_view_date_to:
			showCalendarPicker(mDateTo, false);
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		TextView textView = (TextView) view;
		// From API 26 the bold font is loaded from resources; older versions use Typeface.create
		// with a family name.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			textView.setTypeface(getResources().getFont(R.font.lato_bold));
		} else {
			textView.setTypeface(Typeface.create("myfont", Typeface.BOLD));
		}

		textView.setTextSize(14);
		textView.setTextColor(getResources().getColor(R.color.dark_black));
		// The last entry is the custom range. For example, with 4 entries, position 3 shows the
		// date fields, and positions 0 to 2 hide them.
		if(position == parent.getCount() - 1) {
			mLayoutDateFilter.setVisibility(View.VISIBLE);
		} else {
			mLayoutDateFilter.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> view) {}
	
	private void onClickDoneButton() {
		int position = mSpinnerDateFilter.getSelectedItemPosition();
		// Nothing is chosen until the spinner shows the fetched filters, so the tap is ignored.
		if(position == AdapterView.INVALID_POSITION) {
			return;
		}
		List<DateFilter> list = DateFilterHelper.getDateFilterList();
		// The position is stored for the current mode, so onCreate restores it the next time that
		// mode opens.
		if(!mIsSnapShot) {
			mPreferences.setFilterReviewPosition(position);
		} else {
			mPreferences.setFilterSnapShotPosition(position);
		}
		String display = null;
		String query = null;
		// Only the custom range entry saves the dates; a preset leaves the stored dates unchanged.
		if(position == list.size() - 1) {

			if(!mIsSnapShot) {
				mPreferences.setDateFrom(mDateFrom);
				mPreferences.setDateTo(mDateTo);
			} else {
				mPreferences.setSnapShotDateFrom(mDateFrom);
				mPreferences.setSnapShotDateTo(mDateTo);
			}			
		} 
		if(position != list.size() - 1) {
			DateFilter selectedFilter = list.get(position);
			query = selectedFilter.getQueryParam();
			display = selectedFilter.getDisplayName();

		} else {
			// For the custom range, the query and display text are built from the two picked dates
			// instead of a list entry.
			query = DateFilterHelper.getFilterQuery(mDateFrom, mDateTo);
			display = DateFilterHelper.getFilterDisplayName(mDateFrom, mDateTo);
		}
		
		// The result goes back in the launching intent itself, with the two filter extras added.
		Intent intent = getIntent();
		intent.putExtra("intent_filter_query", query);
		intent.putExtra("intent_filter_display", display);
		setResult(RESULT_OK, intent);
		finish();
	}
}
