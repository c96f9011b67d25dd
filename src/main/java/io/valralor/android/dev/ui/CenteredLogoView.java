/*
 * Finds the gap between the view's right edge and the display edge, then sets padding so the space
 * on either side of the content matches that gap.
 */
package io.valralor.android.dev.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout that pads its content so that it appears centered on the screen,
 * based on its own position within the parent.
 */
public class CenteredLogoView extends FrameLayout {

    public CenteredLogoView(Context context) {
        super(context);
    }

    public CenteredLogoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CenteredLogoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (r > 0) {
            int display_width = getResources().getDisplayMetrics().widthPixels;
            // The name aside, this is the gap from the view's right edge to the display's right
            // edge. For example, a width of 1080 with l=100 and r=900 gives 180, so the left
            // padding becomes 80.
            int mid_point = display_width - r;

            int left_side;

            if (l > mid_point) {
                left_side = l - mid_point;
                setPadding(0, 0, left_side, 0);
            } else if (l < mid_point) {
                left_side = mid_point - l;

                // The left padding is capped so the first child still fits; this needs at least
                // one child.
                if(getWidth() - left_side < getChildAt(0).getWidth()){
                    left_side = getWidth() - getChildAt(0).getWidth();
                }
                setPadding(left_side, 0, 0, 0);
            } else {
                setPadding(0, 0, 0, 0);
            }
        }
        // Padding is set before super.onLayout so the children are placed inside it.
        super.onLayout(changed,l,t,r,b);
    }
}
