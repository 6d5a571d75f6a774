// Stand-in for the YouTube Android Player API, which no package registry serves: it plays
// nothing. As the real one does, initialize answers later: once the view is shown, it hands the
// listener a player, and that player shows the id of the cued video as the view's text.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The developer key is ignored, whereas the real view sends it to YouTube for checking.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, YouTubePlayerView.this::setText, false);
            }
        });
    }
}
