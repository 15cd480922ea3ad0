// Stand-in for the video player screen. The player is an outside renderer we do not rebuild: this
// Activity reads the extras the app sends and shows the video id in a TextView.
package com.thefinestartist.ytpa;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.thefinestartist.ytpa.enums.Orientation;

public class YouTubePlayerActivity extends Activity {
    private String mVideoId;
    private YouTubePlayer.PlayerStyle mPlayerStyle;
    private Orientation mOrientation;
    private boolean mShowAudioUi;
    private boolean mHandleError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoId = getIntent().getStringExtra("video_id");
        mPlayerStyle = (YouTubePlayer.PlayerStyle) getIntent().getSerializableExtra("player_style");
        mOrientation = (Orientation) getIntent().getSerializableExtra("orientation");
        mShowAudioUi = getIntent().getBooleanExtra("show_audio_ui", true);
        mHandleError = getIntent().getBooleanExtra("handle_error", true);
        TextView text = new TextView(this);
        text.setText(mVideoId);
        setContentView(text);
    }
}
