/*
 * Shows a blocking, indeterminate progress dialog whose message is a string resource.
 * showProgressDialog stores the resource id in the arguments, adds the fragment under a fixed tag
 * and returns it to the caller.
 */
package com.calvinor.revinateandroid.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Non-cancelable indeterminate progress dialog; the message resource id is kept in the arguments.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String TAG = "progress_dialog";
    private static final String MESSAGE = "MESSAGE";

    public static ProgressDialogFragment showProgressDialog(FragmentActivity activity, int messageResource) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MESSAGE, messageResource);
        fragment.setArguments(args);
        // The dialog cannot be cancelled, so back presses and outside taps do not dismiss it.
        fragment.setCancelable(false);
        // commitAllowingStateLoss lets this run even after the activity has saved its state, in
        // which case the dialog may not be restored.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Because the message id is read from the arguments, a recreated fragment shows the same
        // text.
        dialog.setMessage(getString(getArguments().getInt(MESSAGE)));
        return dialog;
    }
}
