// Stand-in for the YouTube Android player (it needs the YouTube app, a host that isn't here):
// the player starts at once and shows the id of the video it cued.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider, YouTubePlayer {
    public String cuedVideo;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        listener.onInitializationSuccess(this, this, false);
    }

    @Override
    public void addFullscreenControlFlag(int flag) {
    }

    @Override
    public void cueVideo(String videoId) {
        cuedVideo = videoId;
        setText("YouTube " + videoId);
    }
}
