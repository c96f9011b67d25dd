/*
 * Shows one YouTube video in a full-screen-capable player. start puts the embed id in the launch
 * intent, onCreate inflates the layout, and init asks the player view to initialize with this
 * activity as the listener. On success the video is cued from the intent extra. On failure the
 * user gets either the library's recovery dialog, whose result runs init again, or a long toast
 * with the error text.
 */
package io.valralor.android.dev.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import io.valralor.android.mwDev.R;

/**
 * Plays a YouTube video given by its embed id.
 */
public class YouTubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private static final String ARG_EMBED = "ARG_EMBED";
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    /**
     * Static launcher. The embed id travels as the ARG_EMBED extra and is read back only when the
     * player has finished initializing.
     */
    public static void start(Context context, String embed) {
        Intent intent = new Intent(context, YouTubePlayerActivity.class);
        intent.putExtra(ARG_EMBED, embed);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_tube_player_activity);
        init();
    }

    private void init() {
        // The result of initialize arrives asynchronously at onInitializationSuccess or
        // onInitializationFailure.
        YouTubePlayerView playerView = findViewById(R.id.player_view);
        playerView.initialize("", this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean restored) {
        // Turning the device to landscape switches the player to full screen.
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
        // When the player was restored, its previous video is already loaded, so cueing it again
        // is skipped. cueVideo loads the video without starting playback.
        if (!restored) {
            youTubePlayer.cueVideo(getIntent().getStringExtra(ARG_EMBED));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        if (youTubeInitializationResult.isUserRecoverableError()) {
            // The request code lets onActivityResult recognise the return from this dialog.
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String error = String.format(getString(R.string.error_player), youTubeInitializationResult.toString());
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs init again for any result code once the user leaves the recovery dialog.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            init();
        }
    }
}
