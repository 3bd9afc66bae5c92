package com.calvinor.revinateandroid.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.coredroid.lite.CoreApplication;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.ui.AbsLoginActivity;

/**
 * Dialog Util class to handle the dialog class
 */
public class DialogUtil {
    /**
     * Bundle keys shared by every dialog fragment below. MESSAGE holds a String array in
     * OptionsDialogBuilder and a String everywhere else.
     */
    private static final String TITLE = "TITLE";
    private static final String MESSAGE = "MESSAGE";
    private static final String POSITIVE_BTN = "POSITIVE_BUTTON";
    private static final String NEGATIVE_BTN = "NEGATIVE_BUTTON";
    private static final String NEGATIVE_TO_LISTENER = "NEGATIVE_TO_LISTENER";
    /**
     * Tag shared by the dialogs of the application
     */
    private static final String DIALOG = "ID_DIALOG";
    /**
     * Auth failed dialog tag
     */
    private static final String AUTH_DIALOG = "auth_dialog";

    /**
     * Show alert dialog. Takes the context and create dialog and show it
     *
     * @param context
     * @param title
     * @param message
     */
    public static void createAlertDialog(FragmentActivity context,
            String title, String message) {
        // isDestroyed exists only from API 17 onward.
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            // Do not show the dialog if the owner activity is destroyed
            return;
        }
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment dialogFragment = fm.findFragmentByTag(DIALOG);
        if (dialogFragment != null) {
            transaction.remove(dialogFragment);
        }
        transaction.addToBackStack(null);
        // Create and show the dialog.
        AlertDialogBuilder dialog = AlertDialogBuilder.newInstance(title,
                message);
        dialog.show(transaction, DIALOG);
    }

    /**
     * Creates Alert dialog with string IDs
     *
     * @param context
     * @param title
     * @param message
     */
    public static void createAlertDialog(FragmentActivity context,
            int title, int message) {
        // The context must be non-null here, because the strings are resolved before the delegate
        // checks it.
        createAlertDialog(context, context.getString(title),
                context.getString(message));
    }

    /**
     * Create Custom dialog with Positive and Negative button and takes on click
     * listener to handle the response on action of dialog button click
     *
     * @param context
     * @param title
     * @param message
     * @param positiveMessage
     * @param negativeMessage
     * @param onClickListener
     */
    public static void createAlertButtonDialog(FragmentActivity context,
            String title, String message, String positiveMessage,
            String negativeMessage, DialogInterface.OnClickListener onClickListener) {
        // Must run while the activity can still commit fragment transactions; no lifecycle check
        // is made here.
        AlertButtonDialogBuilder dialog = AlertButtonDialogBuilder
                .newInstance(title, message, positiveMessage, negativeMessage,
                        onClickListener);
        dialog.show(context.getSupportFragmentManager(), DIALOG);
    }

    /**
     * Creates a custom alert dialog with positive and negative buttons whose
     * cancelable state can be set.
     *
     * @param context
     *            Activity context
     * @param title
     *            Title of the dialog
     * @param message
     *            Message of the dialog
     * @param positiveMessage
     *            Text to be displayed on positive button
     * @param negativeMessage
     *            Text to be displayed on negative button
     * @param cancelable
     *            make dialog cancelable.
     * @param onClickListener
     *            Click listener to handle click action
     */
    public static void createCancelableAlertButtonDialog(
            FragmentActivity context, String title, String message,
            String positiveMessage, String negativeMessage, boolean cancelable,
            DialogInterface.OnClickListener onClickListener) {
        AlertButtonDialogBuilder dialog = AlertButtonDialogBuilder
                .newInstance(title, message, positiveMessage, negativeMessage,
                        onClickListener);
        // This variant hands its negative button to the listener too.
        dialog.getArguments().putBoolean(NEGATIVE_TO_LISTENER, true);
        dialog.setCancelable(cancelable);
        // Create and show the dialog.
        dialog.show(context.getSupportFragmentManager(), DIALOG);
    }

    /**
     * Create Custom dialog with Positive and Negative button and takes on click
     * listener to handle the response on action of dialog button click
     *
     * @param context
     * @param title
     * @param message
     * @param positiveMessage
     * @param negativeMessage
     * @param onClickListener
     */
    public static void createAlertButtonDialog(FragmentActivity context,
            int title, int message, int positiveMessage, int negativeMessage,
            DialogInterface.OnClickListener onClickListener) {
        AlertButtonDialogBuilder dialog = AlertButtonDialogBuilder
                .newInstance(context.getString(title),
                        context.getString(message),
                        context.getString(positiveMessage),
                        context.getString(negativeMessage), onClickListener);
        dialog.show(context.getSupportFragmentManager(), DIALOG);
    }

    /**
     * Create Custom dialog with String Menu Items and takes a click listeners
     * to handle when user clicks an item
     *
     * @param context
     * @param title
     * @param message
     *            Menu items
     * @param onClickListener
     */
    public static void createOptionsAlertDialog(FragmentActivity context,
            String title, String[] message,
            DialogInterface.OnClickListener onClickListener) {
        OptionsDialogBuilder.newInstance(title, message, onClickListener).show(
                context.getSupportFragmentManager(), DIALOG);
    }

    /**
     * Show progress dialog with given message.
     *
     * @param context
     * @param message
     * @return
     */
    public static ProgressDialog showProgressDialog(FragmentActivity context,
            String message) {
        // The 4-argument show is not cancelable. The caller owns the returned dialog and must
        // dismiss it.
        return ProgressDialog.show(context, "", message, true);
    }

    /**
     * Show progress dialog with given message in string id.
     *
     * @param context
     * @param messageId
     * @return
     */
    public static ProgressDialog showProgressDialog(FragmentActivity context,
            int messageId) {
        return showProgressDialog(context, context.getString(messageId));
    }

    /**
     * Show progressDialog with Loading message.
     *
     * @param context
     * @return
     */
    public static ProgressDialog showProgressDialog(FragmentActivity context) {
        return showProgressDialog(context,
                context.getString(R.string.loading_message));
    }

    /**
     * Alert dialog implementation class
     */
    public static class AlertDialogBuilder extends DialogFragment {

        public static AlertDialogBuilder newInstance(String title,
                String message) {
            AlertDialogBuilder frag = new AlertDialogBuilder();
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(MESSAGE, message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Text is read from the arguments, which come back when the fragment is recreated.
            String title = getArguments().getString(TITLE);
            String message = getArguments().getString(MESSAGE);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setMessage(message);
            // An empty or null title is skipped so no blank title bar shows.
            if (!TextUtils.isEmpty(title)) {
                alertBuilder.setTitle(title);
            }
            alertBuilder.setPositiveButton(R.string.dialog_ok_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }
                    );
            return alertBuilder.create();
        }
    }

    /**
     * Alert dialog Builder implementaion class with positive and negative
     * button
     */
    public static class AlertButtonDialogBuilder extends DialogFragment {
        /**
         * One listener shared by all instances. Each newInstance call replaces it, and it is not
         * stored in the arguments, so a recreated dialog uses whichever one was set last.
         */
        private static DialogInterface.OnClickListener onClickListener;

        public static AlertButtonDialogBuilder newInstance(String title,
                String message, String positiveMessage, String negativeMessage,
                DialogInterface.OnClickListener onClickListener) {
            AlertButtonDialogBuilder.onClickListener = onClickListener;
            AlertButtonDialogBuilder frag = new AlertButtonDialogBuilder();
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(MESSAGE, message);
            args.putString(POSITIVE_BTN, positiveMessage);
            args.putString(NEGATIVE_BTN, negativeMessage);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString(TITLE);
            String message = getArguments().getString(MESSAGE);
            String positiveMessage = getArguments().getString(POSITIVE_BTN);
            String negativeMessage = getArguments().getString(NEGATIVE_BTN);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setMessage(message);
            alertBuilder.setTitle(title);
            alertBuilder.setPositiveButton(positiveMessage, onClickListener);
            // The negative button only dismisses, except for createCancelableAlertButtonDialog,
            // whose listener is called for it too.
            final boolean negativeToListener = getArguments().getBoolean(NEGATIVE_TO_LISTENER);
            alertBuilder.setNegativeButton(negativeMessage,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (negativeToListener && onClickListener != null) {
                                onClickListener.onClick(dialog, whichButton);
                            }
                        }
                    }
                    );
            return alertBuilder.create();
        }
    }

    /**
     * Alert dialog implementaion class with menu options
     */
    public static class OptionsDialogBuilder extends DialogFragment {
        private static DialogInterface.OnClickListener onClickListener;

        public static OptionsDialogBuilder newInstance(String title,
                String[] messages, DialogInterface.OnClickListener onClickListener) {
            OptionsDialogBuilder.onClickListener = onClickListener;
            OptionsDialogBuilder frag = new OptionsDialogBuilder();
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putStringArray(MESSAGE, messages);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString(TITLE);
            String[] messages = getArguments().getStringArray(MESSAGE);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            // With a null or empty array the dialog has no item list.
            if (messages != null && messages.length > 0) {
                // The listener gets the index of the tapped item as "which".
                alertBuilder.setItems(messages, onClickListener);
            }
            if (!TextUtils.isEmpty(title)) {
                alertBuilder.setTitle(title);
            }
            return alertBuilder.create();
        }
    }

    /**
     * Authorization failed dialog implementation. Clears the stored user and
     * credentials and opens the login screen when user clicks 'OK' button
     */
    public static class AuthFailedDialog extends DialogFragment {
        public static AuthFailedDialog newInstance(String title, String message) {
            AuthFailedDialog frag = new AuthFailedDialog();
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(MESSAGE, message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString(TITLE);
            String message = getArguments().getString(MESSAGE);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setMessage(message);
            if (!TextUtils.isEmpty(title)) {
                alertBuilder.setTitle(title);
            }
            alertBuilder.setPositiveButton(R.string.dialog_ok_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressWarnings("deprecation")
                        public void onClick(DialogInterface dialog, int which) {
                            CalvinorAppPreferences prefs = CalvinorApplication
                                    .getPreferences();
                            prefs.setCurrentUser(null);
                            prefs.setEncodedCredentials(null);
                            // Sync the clear password values in preference
                            CoreApplication.getState().sync();

                            // Open login activity after logout/unauthorized
                            Intent intent = AbsLoginActivity.getLauncherIntent(getActivity());
                            // The new task flag is set on the login intent; the current activity
                            // then finishes, so back does not return to it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                    );
            return alertBuilder.create();
        }
    }

    /**
     * Creates and displays auth failed message
     *
     * @param context
     */
    public static void showAuthFailedDialog(FragmentActivity context) {
        if (context == null || context.isFinishing()) {
            return;
        }

        FragmentManager fm = context.getSupportFragmentManager();
        // The tag check keeps several failing requests from stacking more than one auth dialog.
        if (fm.findFragmentByTag(AUTH_DIALOG) == null) {
            // Create and show the dialog.
            AuthFailedDialog dialog = AuthFailedDialog.newInstance(context
                    .getString(R.string.autorization_failed_title),
                    context.getString(R.string.autorization_failed_message));
            // Not cancelable, so OK, which logs out, is the only way to close it.
            dialog.setCancelable(false);
            dialog.show(fm, AUTH_DIALOG);
        }
    }

    /**
     * Force upadte dialog tag
     */
    private static final String FORCE_UPDATE_DIALOG = "force_upadte_dialog";
    private static final String URL = "URL";

    /**
     * Displays a non-cancelable dialog asking the user to update the app.
     * Clicking OK opens the given url and finishes the activity.
     */
    public static void displayForceUpdateDialog(FragmentActivity context, String message, String url) {
        FragmentManager fm = context.getSupportFragmentManager();
        // Only one update dialog is shown at a time, keyed by its tag.
        if (fm.findFragmentByTag(FORCE_UPDATE_DIALOG) == null) {
            ForceUpdateDialog dialog = ForceUpdateDialog.newInstance(message, url);
            dialog.setCancelable(false);
            dialog.show(fm, FORCE_UPDATE_DIALOG);
        }
    }

    /**
     * Force update dialog implementation class
     */
    public static class ForceUpdateDialog extends DialogFragment {
        /**
         * The url travels in the arguments, so it survives recreation of the fragment.
         */
        public static ForceUpdateDialog newInstance(String message, String url) {
            ForceUpdateDialog frag = new ForceUpdateDialog();
            Bundle args = new Bundle();
            args.putString(MESSAGE, message);
            args.putString(URL, url);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final Bundle args = getArguments();
            builder.setTitle(R.string.app_name).setMessage(args.getString(MESSAGE))
                    .setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Open the update url.
                            String url = args.getString(URL);
                            Intent googlePlayIntent =
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getActivity().startActivity(googlePlayIntent);
                            // Together with setCancelable(false), leaving the dialog always
                            // launches the url and closes this activity.
                            getActivity().finish();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }

    }
}
