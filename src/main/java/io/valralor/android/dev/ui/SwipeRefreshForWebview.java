/*
 * A SwipeRefreshLayout that stops intercepting touches once a gesture has moved sideways more than
 * the system touch slop, so horizontal drags reach the child instead of starting a refresh. The
 * down position and a declined flag carry state between the events of one gesture.
 */
package io.valralor.android.dev.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshForWebview extends SwipeRefreshLayout {

    private static final String TAG = "SwipeRefreshForWebview";
    private float mPrevX;
    private int mTouchSlop;
    private boolean mDeclined;

    public SwipeRefreshForWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is the system threshold, in pixels scaled to screen density, that a move must
        // exceed to count as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Each new gesture resets the baseline X and clears the declined flag.
            case MotionEvent.ACTION_DOWN:
                mPrevX = MotionEvent.obtain(event).getX();
                mDeclined = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float eventX = event.getX();
                // Example with a slop of 16: down at x=100, move to x=120 gives a diff of 20, so
                // the gesture is declined; a later move back to x=105 still returns false because
                // the flag stays set.
                float xDiff = Math.abs(eventX - mPrevX);

                // once the horizontal movement has exceeded the touch slop,
                // stop intercepting until the next down event
                if (mDeclined || xDiff > mTouchSlop) {
                    mDeclined = true;
                    return false;
                }
        }

        // Other actions, and moves still within the slop, go to SwipeRefreshLayout's own
        // pull-to-refresh handling.
        return super.onInterceptTouchEvent(event);
    }
}
