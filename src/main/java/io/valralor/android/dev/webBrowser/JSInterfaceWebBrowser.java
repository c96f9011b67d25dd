/*
 * Provides the JavaScript bridge that ActWebBrowser installs under the name "WAI". Through it a
 * page can report a title and URL, which is sent to four analytics helpers before the URL is
 * opened via ActWebBrowser.start. A page can also close the browser with an OK or cancelled
 * result, or hand a URL to any app that handles ACTION_VIEW.
 */
package io.valralor.android.dev.webBrowser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import io.valralor.android.dev.JSInterfaceBase;
import io.valralor.android.dev.utils.AudienceAnalytics;
import io.valralor.android.dev.utils.DotMetricsAnalytics;
import io.valralor.android.dev.utils.FacebookAnalytics;
import io.valralor.android.dev.utils.FirebaseAnalytics;

class JSInterfaceWebBrowser extends JSInterfaceBase {
	@SuppressWarnings("unused")
	private static final String TAG = JSInterfaceWebBrowser.class.getSimpleName();

	private final ActWebBrowser activity;

    JSInterfaceWebBrowser(Context c) {
        super(c);
		// The cast requires the context passed in to be an ActWebBrowser; any other Context makes
		// construction throw ClassCastException.
		this.activity = (ActWebBrowser) context;
	}

	@JavascriptInterface
	@SuppressWarnings("unused")
	public void titleAndUrl(String title, String url) {
		AudienceAnalytics.send(activity, title);
		FacebookAnalytics.sendEvent(activity, title);
		FirebaseAnalytics.sendScreen(activity, title);
		DotMetricsAnalytics.send(activity, title);

		// start re-routes the URL, so YouTube and tel: links leave the app and every other link
		// opens a new browser screen.
		ActWebBrowser.start(activity, url);
	}

	@JavascriptInterface
	@SuppressWarnings("unused")
	public void ok() {
		activity.buttonOK();
	}

	@JavascriptInterface
	@SuppressWarnings("unused")
	public void cancel() {
		activity.buttonCancel();
	}

	@JavascriptInterface
	@SuppressWarnings("unused")
	public void url(String url) {
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(in);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "Error opening URL!", Toast.LENGTH_SHORT).show();
		}
	}
}
