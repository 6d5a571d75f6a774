// Stand-in for the YouTube Android Player API, which no package registry serves: the real
// YouTubeBaseActivity is a plain Activity that hosts YouTubePlayerViews, and so is this one.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
