/*
 * Edits a reply to a survey and hands it back to the hosting activity. The author and subject come
 * from the activity's intent extras. The body text is seeded from the ResponseObject stored under
 * "respond_template" in the application's shared extra map. setContent applies a stored template
 * only when it is a different object from the one already applied, so the host may call it each
 * time the page returns. Confirming writes a new ResponseObject back under the same key and then
 * calls onRespondConfirmed on the host, which must implement
 * RespondWebviewFragment.RespondListener.
 */
package com.calvinor.revinateandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.ResponseObject;

/**
 * Reply to a survey: the text starts from the template copied on the template page and, once
 * confirmed, goes to the host's RespondListener as the "respond_template" entry.
 */
public class SurveysRespondFragment extends Fragment {

    private static final String BOTTOM_BAR = "bottom_bar";
    private EditText mContent;
    private ResponseObject mAppliedTemplate;
    private RespondWebviewFragment.RespondListener mRespondListener;

    /**
     * Passing false hides the bottom bar (no template page to slide back to).
     */
    public static SurveysRespondFragment newInstance(boolean displayBottomBar) {
        SurveysRespondFragment fragment = new SurveysRespondFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BOTTOM_BAR, displayBottomBar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // RespondListener, so this fragment can only be attached to such activities.
        mRespondListener = (RespondWebviewFragment.RespondListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_surveys_respond, container, false);
        Intent intent = getActivity().getIntent();
        ((TextView) v.findViewById(R.id.survey_respond_author)).setText(intent.getStringExtra("review_author"));
        ((TextView) v.findViewById(R.id.survey_respond_property)).setText(intent.getStringExtra("subject"));
        // The arguments read here are set by newInstance, so the fragment has to be created
        // through it.
        if (!getArguments().getBoolean(BOTTOM_BAR)) {
            v.findViewById(R.id.survey_respond_bottom_bar).setVisibility(View.GONE);
        }
        mContent = (EditText) v.findViewById(R.id.survey_respond_content);
        // mContent must be assigned before this call, because setContent does nothing while it is
        // null.
        setContent();
        return v;
    }

    /**
     * Takes in the template last copied on the template page, once per copy, so the user's edits
     * stay when the page is shown again.
     */
    public void setContent() {
        ResponseObject template = (ResponseObject) CalvinorApplication.getInstance().getActivityExtraMap("respond_template");
        // The comparison is by reference. Storing the same object again is ignored, so the user's
        // edits survive, while a newly copied template replaces them even when its text is equal.
        if (mContent != null && template != null && template != mAppliedTemplate) {
            mAppliedTemplate = template;
            mContent.setText(template.getResponseData().getResponseBody());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_response_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.confirm_response) {
            // Keeps the template field of the applied template, or an empty string when none was
            // applied, and pairs it with the edited text.
            String template = mAppliedTemplate == null ? "" : mAppliedTemplate.getResponseData().getTemplate();
            // Making the new object mAppliedTemplate lets the next setContent see it as already
            // applied, so the confirmed text is not overwritten when the page is shown again.
            mAppliedTemplate = new ResponseObject();
            mAppliedTemplate.setResponseData(new ResponseObject.ResponseTemplateData(template, mContent.getText().toString()));
            CalvinorApplication.getInstance().putActivityExtraMap("respond_template", mAppliedTemplate);
            mRespondListener.onRespondConfirmed();
        }
        // The confirm item is not reported as consumed; the result of the super call is returned
        // for every item.
        return super.onOptionsItemSelected(item);
    }
}
