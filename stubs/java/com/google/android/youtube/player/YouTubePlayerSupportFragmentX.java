// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragmentX (video player, not available here): an
// androidx Fragment whose initialize() hands a player to the listener at once; the fragment's view shows the id of
// the video the player was asked to load.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {
    private TextView mTextView;
    private String mVideoId;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                mVideoId = videoId;
                showVideo();
            }
        }, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTextView = new TextView(inflater.getContext());
        showVideo();
        return mTextView;
    }

    private void showVideo() {
        if (mTextView != null && mVideoId != null) {
            mTextView.setText("YouTube video " + mVideoId);
        }
    }
}
