/*
 * Handles fullscreen WebView content, such as video, by hiding the WebView and showing the
 * supplied view in a separate container. Entering and leaving each post EventFullscreenVideo on
 * App.bus, which ActReaderWebPage uses to hide and show its action bar. mCustomView holds the view
 * currently shown fullscreen, and inCustomView reports whether one is showing.
 */
package io.valralor.android.dev.readerWebPage;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import io.valralor.android.dev.App;
import io.valralor.android.dev.events.EventFullscreenVideo;
import io.valralor.android.dev.utils.BaseWebChromeClient;

public class CustomWebChromeClient extends BaseWebChromeClient {
    private static final String TAG = "CustomWebChromeClient";
    private View mCustomView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public CustomWebChromeClient(WebView webView, FrameLayout customViewContainer) {
        super(webView);
        this.customViewContainer = customViewContainer;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time: a second request is refused at once by telling
        // its callback the view is hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mCustomView = view;
        webView.setVisibility(View.GONE);
        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.addView(view);
        customViewCallback = callback;
        App.bus.post(new EventFullscreenVideo(EventFullscreenVideo.Type.ENTER_FULL_SCREEN));

    }

    /**
     * The requested orientation is ignored.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // Leaves fullscreen as onHideCustomView does, which also clears mCustomView.
        onHideCustomView();

    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // There is nothing to undo when no custom view is showing, and the exit event is then not
        // posted.
        if (mCustomView == null)
            return;

        webView.setVisibility(View.VISIBLE);
        customViewContainer.setVisibility(View.GONE);

        App.bus.post(new EventFullscreenVideo(EventFullscreenVideo.Type.EXIT_FULL_SCREEN));

        // Hide the custom view.
        mCustomView.setVisibility(View.GONE);

        // Remove the custom view from its container.
        customViewContainer.removeView(mCustomView);
        // Tells WebView the fullscreen view is gone; clearing mCustomView last lets a later
        // onShowCustomView be accepted.
        customViewCallback.onCustomViewHidden();

        mCustomView = null;


    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }
}
