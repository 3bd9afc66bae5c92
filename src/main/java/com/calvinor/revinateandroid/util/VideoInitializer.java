package com.calvinor.revinateandroid.util;

import android.app.Activity;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Loads the video once the YouTube player is ready; a recoverable failure shows the player's
 * recovery dialog with request code 1, after which the host initializes the player again.
 */
public class VideoInitializer implements YouTubePlayer.OnInitializedListener {
    private static final int RECOVERY_REQUEST = 1;
    private final Activity mActivity;
    private final String mVideoId;

    public VideoInitializer(Activity activity, String videoId) {
        mActivity = activity;
        mVideoId = videoId;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if (!wasRestored) {
            player.loadVideo(mVideoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(mActivity, RECOVERY_REQUEST).show();
        } else {
            LogIt.e(VideoInitializer.class, "YouTube player not initialized:", result);
        }
    }
}
