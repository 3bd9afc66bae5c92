// Stand-in for the YouTube Android Player API's YouTubePlayer (video player, not available here): the player call the
// app's initializer makes, its Provider, and the OnInitializedListener that YouTubePlayerSupportFragmentX reports to.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
