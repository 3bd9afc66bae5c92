package com.calvinor.revinateandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvinor.revinateandroid.R;

/**
 * Message banner with an icon, a title and an optional subtitle. It is configured only through the
 * newInstance arguments.
 */
public class NotificationMessageFragment extends Fragment {

    protected TextView mTitleView;
    protected TextView mSubtitleView;
    protected ImageView mIcon;

    /**
     * Before replace the fragment in the anchor is recommended use this way to config for the different messages
     * to be showed.
     *
     * @param iconId the id of the icon
     * @param title the title
     * @param subtitle if is empty the label is not shown
     * @return the factory created NotificationMessageFragment ready for use
     */
    public static NotificationMessageFragment newInstance(int iconId, String title, String subtitle) {
        NotificationMessageFragment dialog = new NotificationMessageFragment();
        Bundle arg = new Bundle();
        // Standard Intent extra names serve as bundle keys. onCreateView reads them back under the
        // same names.
        arg.putString(Intent.EXTRA_TITLE, title);
        arg.putString(Intent.EXTRA_TEXT, subtitle);
        arg.putInt(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconId);
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_notification_message, container, false);
        mTitleView = (TextView) rootView.findViewById(R.id.text_view_title);
        mSubtitleView = (TextView) rootView.findViewById(R.id.text_view_subtitle);
        mIcon = (ImageView) rootView.findViewById(R.id.item_icon);

        Bundle extras = getArguments();
        mTitleView.setText(extras.getString(Intent.EXTRA_TITLE));
        String subtitle = extras.getString(Intent.EXTRA_TEXT);
        // A null or empty subtitle hides the label entirely.
        if (TextUtils.isEmpty(subtitle)) {
            mSubtitleView.setVisibility(View.GONE);
        } else {
            mSubtitleView.setText(subtitle);
        }

        int resourceId = extras.getInt(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // getInt returns 0 when the key is missing, and 0 is never a valid resource id. In that
        // case the icon is left as inflated.
        if (resourceId!=0) {
            mIcon.setImageResource(resourceId);
        }


        View backgroundContainer = rootView.findViewById(R.id.container);
        backgroundContainer.setBackgroundResource(R.drawable.notification_background);

        return rootView;
    }
}
