/*
 * Robolectric tests that start screens and check what the ad and analytics libraries record. They
 * cover banners on a section page and their close buttons, screen reports to every analytics
 * service, and a pull notification that shows only once. Each test waits with waitFor, because
 * ads, reports and dialogs arrive after the screens are set up.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.appevents.AppEventsLogger;
import com.gemius.sdk.adocean.AdOceanConfig;
import com.gemius.sdk.audience.AudienceEvent;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;

import dotmetrics.analytics.DotmetricsSession;
import io.valralor.android.dev.drawer.FragNavigationDrawer;
import io.valralor.android.dev.section.ActSection;
import io.valralor.android.mwDev.R;

public class AdsAnalyticsTest extends Backed {
    @Test
    public void sectionPagesShowBannersThatClose() {
        // Reading the count first makes the later check measure only the interstitial this section
        // shows.
        int interstitials = PublisherInterstitialAd.shown;
        ActSection.createInstance(home(), "28");
        ActSection section = Robolectric.buildActivity(ActSection.class, nextStarted()).setup().get();
        View ocean = section.findViewById(R.id.gemiusAdHolder);
        View banner = section.findViewById(R.id.adMobileHolder);
        waitFor(() -> ocean.getVisibility() == View.VISIBLE && banner.getVisibility() == View.VISIBLE);
        assertEquals("rs.adocean.pl", AdOceanConfig.emitterHost);
        assertEquals("AdOcean 6_5Qpec750..QavUhb5qKuYuUQLldibeTW6KKK4_69n.t7\n", visibleText(ocean.findViewById(R.id.gemiusAdFrame)));
        assertEquals("Ad /YOUR_NETWORK_CODE/app_300_50\n", visibleText(banner.findViewById(R.id.adFrame)));
        // Exactly one interstitial is shown on opening the section.
        assertEquals(interstitials + 1, PublisherInterstitialAd.shown);

        ocean.findViewById(R.id.btnAdClose).performClick();
        banner.findViewById(R.id.btnAdClose).performClick();
        // A close button hides its holder entirely rather than leaving empty space.
        assertEquals(View.GONE, ocean.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void screensReportToEveryAnalyticsService() {
        ActMain main = home();
        // The storefront's report is checked right after home returns, while the user screen's
        // report is waited for.
        assertTrue(FirebaseAnalytics.sent.contains("screen:Storefront"));
        assertTrue(AppEventsLogger.sent.contains("Storefront"));
        assertTrue(AudienceEvent.sent.contains("topspeed-audience|FULL_PAGEVIEW|{event=Storefront}"));
        // Opening the user screen from the drawer must reach both the session service and the
        // page-view service.
        main.onNavigationDrawerItemSelected(FragNavigationDrawer.DRAWER_USER);
        waitFor(() -> DotmetricsSession.sent.contains("User"));
        assertTrue(AudienceEvent.sent.contains("topspeed-audience|FULL_PAGEVIEW|{event=User}"));
    }

    @Test
    public void thePullNotificationShowsOnce() {
        ActMain main = home();
        // The dialog is waited for by its tag, because it is added after home returns.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("pull_notification") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("pull_notification");
        WebView page = dialog.getView().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Welcome to TopSpeed"));
        // After the dismissal, a second start of the main screen must not show it again.
        dialog.dismiss();
        waitFor(() -> true);

        ActMain again = home(); // waits for the storefront, asked for after the notification
        assertNull(again.getSupportFragmentManager().findFragmentByTag("pull_notification"));
    }
}
