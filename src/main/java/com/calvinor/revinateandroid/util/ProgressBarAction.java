/*
 * Implements ServiceAction by showing and hiding a ProgressDialogFragment for one activity with a
 * chosen message resource. show() and hide() both post their work to the UI thread, so callers may
 * invoke them from any thread. The single mProgressDialog field keeps at most one dialog per
 * instance.
 */
package com.calvinor.revinateandroid.util;

import androidx.fragment.app.FragmentActivity;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.net.ServiceAction;

public class ProgressBarAction implements ServiceAction {
    private FragmentActivity mActivity;
    private ProgressDialogFragment mProgressDialog;
    private int mMessageResource;

    public ProgressBarAction(FragmentActivity activity){
        this.mActivity = activity;
        // Defaults to the generic loading message.
        setMessageResource(R.string.loading_message);
    }

    public ProgressBarAction(FragmentActivity activity, int messageResource){
        this.mActivity = activity;
        setMessageResource(messageResource);
    }

    @Override
    public void show() {
        // A finishing activity gets no dialog.
        if(mActivity != null && !mActivity.isFinishing()){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread, so repeated show() calls create the dialog only
                    // once.
                    if(mProgressDialog == null) {
                        mProgressDialog = ProgressDialogFragment.showProgressDialog(mActivity, mMessageResource);
                    }
                }
            });
        }
    }

    /**
     * The dialog is checked on the UI thread, after any creation that show() posted before.
     */
    @Override
    public void hide() {
        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        // commitAllowingStateLoss lets the dialog be removed even after the
                        // activity has saved its state, where commit() would throw.
                        mActivity.getSupportFragmentManager().beginTransaction().remove(
                                mProgressDialog).commitAllowingStateLoss();
                    }
                }
            });

        }
    }

    public int getMessageResource() {
        return mMessageResource;
    }

    public void setMessageResource(int messageResource) {
        this.mMessageResource = messageResource;
    }
}
