// Stand-in for the video player API's player interface: only its player style names.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    enum PlayerStyle { DEFAULT }
}
