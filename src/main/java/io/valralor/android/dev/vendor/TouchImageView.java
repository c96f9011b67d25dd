/*
 * Draws its image through a matrix that fits and centres it. A scale gesture detector multiplies
 * the zoom on each pinch step; a new image resets the zoom to 1, and a size change re-fits the
 * image at the current zoom.
 */
package io.valralor.android.dev.vendor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that fits its image and zooms it with two fingers (1x to 4x).
 */
public class TouchImageView extends ImageView {
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors compound: at zoom 2 a step of 1.5 gives 3, and a further 1.5 would
                // give 4.5, which is clamped to 4.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setZoom(1f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(zoom);
    }

    /**
     * Scales the fitted, centred image by the given factor, kept between 1 and 4.
     */
    public void setZoom(float scale) {
        zoom = Math.max(1f, Math.min(4f, scale));
        Drawable drawable = getDrawable();
        // Before layout or without an image, the zoom is only stored; onSizeChanged applies it
        // later.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // For a 1080x1920 view and a 540x540 image, the fit is min(2, 3.56) = 2 at zoom 1.
        float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight()) * zoom;
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        // Centres the scaled image: in that example it is 1080 pixels wide, so x is 0 and y is
        // (1920 - 1080) / 2 = 420.
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2, (getHeight() - drawable.getIntrinsicHeight() * fit) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Every touch is consumed, so the gesture keeps arriving here. There is no panning; the
        // image stays centred.
        return true;
    }
}
