/*
 * Lets the user pick a response template in a spinner, view its body and copy it to the clipboard.
 * The host must call setTemplates and setReviewSite before the view is created, since
 * initComponents reads both. A placeholder entry is put first in the list, and selecting it hides
 * the content. Copying also stores the template name and body in the application's shared map
 * under "respond_template", from where RespondActivity reads them when the reply is confirmed.
 */
package com.calvinor.revinateandroid.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.ResponseObject;
import com.calvinor.revinateandroid.bo.ResponseTemplate;
import com.calvinor.revinateandroid.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class RespondTemplateFragment extends Fragment {

	private Spinner mSpinner;

	private EditText mTemplateContent;

	private ArrayAdapter<CharSequence> mAdapter;

	/**
	 * Kept index-aligned with the spinner entries; setTemplates appends, so each call adds to what
	 * is already there.
	 */
	private List<ResponseTemplate> mTemplates = new ArrayList<>();

	private Button mCopyBtn;

	private RelativeLayout separatorLayout;

	private TextView mActionBarText;

	private TextView mHeaderText;

	private String mReviewSite;

	/**
	 * Name of the template last picked in the spinner; it is stored together with the copied body.
	 */
	private String mResponseTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_respond_templates_layout, container, false);
		initComponents(v);
		return v;
	}

	private void initComponents(View v) {
		if (mTemplates == null) {
			mTemplates = new ArrayList<>();
		}
		ResponseTemplate defaultTemplate = new ResponseTemplate();
		defaultTemplate.setName(getString(R.string.response_default_template));
		// A placeholder sits at index 0, so spinner position p maps to mTemplates.get(p). With two
		// fetched templates, the spinner shows three entries. A view made again for the same
		// fragment (mAdapter already set) keeps the placeholder it has.
		if (mAdapter == null) {
			mTemplates.add(0, defaultTemplate);
		}

		mSpinner = (Spinner) v.findViewById(R.id.spinner);
		mTemplateContent = (EditText) v.findViewById(R.id.template_content);
		// Not focusable, so the field takes no keyboard input and the copied text is the selected
		// body as loaded.
		mTemplateContent.setFocusable(false);
		mCopyBtn = (Button) v.findViewById(R.id.copy_response_btn);

		separatorLayout = (RelativeLayout) v.findViewById(R.id.separator);

		mActionBarText = (TextView) v.findViewById(R.id.bottom_actionbar_text);
		mHeaderText = (TextView) v.findViewById(R.id.header_text);

		// mReviewSite must be set beforehand, or this throws a NullPointerException. The survey
		// string that RespondActivity passes for surveys selects the survey texts.
		if (mReviewSite.equalsIgnoreCase(getResources().getString(R.string.survey))) {
			mActionBarText.setText(getString(R.string.slide_survey_text, mReviewSite));
			mHeaderText.setText(getString(R.string.respond_survey_text, mReviewSite));
		} else {
			mActionBarText.setText(getString(R.string.slide_left_text, mReviewSite));
			mHeaderText.setText(getString(R.string.respond_template_text, mReviewSite));
		}

		mCopyBtn.setOnClickListener(new CopyToClipBoardClickListener());

		// Names are copied in list order, so each spinner position matches the same index in
		// mTemplates.
		String[] templateNames = new String[mTemplates.size()];
		for (int i = 0; i < mTemplates.size(); i++) {

			templateNames[i] = mTemplates.get(i).getName();
		}

		mAdapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, templateNames);

		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		// A size of 1 means only the placeholder, so the spinner is disabled and no selection
		// listener is attached.
		if (mTemplates.size() == 1) {
			mSpinner.setEnabled(false);
		} else {
			mSpinner.setOnItemSelectedListener(new SpinnerItemClickListener());
		}

	}

	public void setTemplates(List<ResponseTemplate> templates) {
		mTemplates.addAll(templates);
	}

	private class CopyToClipBoardClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String content = mTemplateContent.getText().toString();
			// Before any template is picked the text is empty, and then nothing is copied or
			// stored.
			if (TextUtils.isEmpty(content)) {
				return;
			}
			// The else branch uses the older android.text.ClipboardManager API.
			if (DeviceUtil.hasHoneycomb()) {
				// copy to the clipboard
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip =
						ClipData.newPlainText("", content);
				clipboard.setPrimaryClip(clip);
			} else {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(content);
			}

			// save the response
			ResponseObject responseObject = new ResponseObject();
			// mResponseTitle is the name set by the last non-placeholder selection.
			responseObject.setResponseData(new ResponseObject.ResponseTemplateData(mResponseTitle, content));


			// put the data to activity level
			CalvinorApplication.getInstance().putActivityExtraMap("respond_template", responseObject);

			Toast.makeText(getActivity(), getString(R.string.response_template_copied_clipboard),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void setReviewSite(String reviewSite) {
		mReviewSite = reviewSite;
	}

	private class SpinnerItemClickListener implements android.widget.AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

			// Position 0 is the placeholder. The content, separator and copy button are hidden and
			// the button is disabled, while the earlier title and text are left as they were.
			if (position == 0) {
				mTemplateContent.setVisibility(View.GONE);
				separatorLayout.setVisibility(View.GONE);
				mCopyBtn.setVisibility(View.GONE);
				mCopyBtn.setEnabled(false);
				return;
			} else {
				separatorLayout.setVisibility(View.VISIBLE);
				mTemplateContent.setVisibility(View.VISIBLE);
				mCopyBtn.setVisibility(View.VISIBLE);
				mCopyBtn.setEnabled(true);
			}

			// Example: with two fetched templates, position 2 reads the second one, because index
			// 0 holds the placeholder.
			String content = mTemplates.get(position).getBody();
			mResponseTitle = mTemplates.get(position).getName();
			mTemplateContent.setText(content);


		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}


}
