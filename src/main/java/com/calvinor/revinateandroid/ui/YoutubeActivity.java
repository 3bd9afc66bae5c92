/*
 * Hosts a YouTube player fragment and plays the video id passed in the "endpoint" extra. The
 * fragment is looked up by tag, or added once. It is then initialized with the developer key and a
 * VideoInitializer. When the player's recovery dialog returns with request code 1, the player is
 * initialized again.
 */
package com.calvinor.revinateandroid.ui;

import android.content.Intent;
import android.os.Bundle;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.util.VideoInitializer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;

/**
 * Plays the YouTube video whose id comes in the "endpoint" extra.
 */
public class YoutubeActivity extends BaseFragmentActivity {

    private static final String YOUTUBE_FRAGMENT = "youtube_frament";
    // request code of the player's recovery dialog
    private static final int RECOVERY_REQUEST = 1;
    private String mVideoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        mVideoId = getIntent().getStringExtra("endpoint");
        // Looking the fragment up by tag reuses the one restored after recreation instead of
        // adding a second player.
        YouTubePlayerSupportFragmentX fragment = (YouTubePlayerSupportFragmentX) getSupportFragmentManager().findFragmentByTag(YOUTUBE_FRAGMENT);
        if (fragment == null) {
            fragment = new YouTubePlayerSupportFragmentX();
            // commitNow adds the fragment synchronously, so it is attached before initializePlayer
            // runs on it.
            getSupportFragmentManager().beginTransaction().add(R.id.youtube_container, fragment, YOUTUBE_FRAGMENT).commitNow();
        }
        initializePlayer(fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This must match the request code VideoInitializer passes to the error dialog; any other
        // code is ignored here.
        if (requestCode == RECOVERY_REQUEST) {
            initializePlayer((YouTubePlayerSupportFragmentX) getSupportFragmentManager().findFragmentByTag(YOUTUBE_FRAGMENT));
        }
    }

    private void initializePlayer(YouTubePlayerSupportFragmentX fragment) {
        fragment.initialize(getString(R.string.youtube_player_google_dev_key), new VideoInitializer(this, mVideoId));
    }
}
