// Stand-in for the YouTube Android player (it needs the YouTube app, a host that isn't here).
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
