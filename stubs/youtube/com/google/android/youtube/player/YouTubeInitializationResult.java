// Stand-in for the YouTube Android Player API, which no package registry serves: the reason an
// initialization failed. The stand-in player never fails, so it names no reason.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
