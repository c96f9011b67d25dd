/*
 * Drives the home activity against the running backend: every navigation drawer row, the web
 * storefront and the calls its page makes on the WAI bridge, search from the action bar, and the
 * floating button's links. Each test starts from home(), which waits until the storefront lists
 * the backend's issues, then acts on views directly and checks either the fragment in the
 * container or the next activity start Robolectric recorded. Recorded starts are taken one at a
 * time by nextStarted(), so an action that starts an activity is read back before the next such
 * action. waitFor pumps the main looper until answers from the backend reach the UI.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

import io.valralor.android.dev.drawer.AdapterDrawer;
import io.valralor.android.dev.fragWeb.FragWeb;
import io.valralor.android.dev.mySaved.DBMyArticles;
import io.valralor.android.dev.mySaved.FragAuthorizedMyIssues;
import io.valralor.android.dev.mySaved.FragMySaved;
import io.valralor.android.dev.push.CustomPush.FragCustomPushSelect;
import io.valralor.android.dev.reader.ActReader;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.search.ActSearch;
import io.valralor.android.dev.section.ActSection;
import io.valralor.android.dev.section.FragSectionTab;
import io.valralor.android.dev.settings.FragSettings;
import io.valralor.android.dev.storefront.FragStorefront;
import io.valralor.android.dev.storefront.JSInterfaceStorefront;
import io.valralor.android.dev.ui.ActForFragment;
import io.valralor.android.dev.user.FragUser;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

public class HomeScreenTest extends Backed {
    /**
     * The fragment now in the container view, which drawer rows and the buy flow replace; null
     * when nothing is attached there.
     */
    private static Fragment shown(ActMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void everyDrawerRowOpensItsTarget() {
        ActMain main = home();
        ListView rows = main.findViewById(R.id.navigation_drawer);
        // Rows can arrive after setup, so the lookups below only start once more than ten are
        // listed.
        waitFor(() -> rows.getAdapter().getCount() > 10);
        // Insertion order is kept, so rows are clicked in this order and Home comes last. A Class
        // value is the fragment expected in the container, a String is a site path expected in the
        // web fragment's URL, and ActForFragment and the chooser action mean an activity start is
        // expected.
        Map<String, Object> targets = new LinkedHashMap<>();
        targets.put("Live scores", "site/live");
        targets.put("My saved", FragMySaved.class);
        targets.put("My issues", ActForFragment.class);
        targets.put("User", FragUser.class);
        targets.put("News", FragSectionTab.class);
        targets.put("Shop", "site/shop");
        targets.put("My notifications", FragCustomPushSelect.class);
        targets.put("Settings", FragSettings.class);
        targets.put("Help", "site/help");
        targets.put("Terms of use", "site/terms");
        targets.put("Privacy", "site/privacy");
        targets.put("Contact", "site/contact");
        targets.put("Advertising", "site/marketing");
        targets.put("About", "site/about");
        targets.put("Follow us", "site/follow");
        targets.put("Share the app", Intent.ACTION_CHOOSER);
        targets.put("Home", FragStorefront.class);
        AdapterDrawer adapter = (AdapterDrawer) rows.getAdapter();
        for (Map.Entry<String, Object> target : targets.entrySet()) {
            int position = 0;
            // Finds the first row whose title equals the key exactly.
            while (!adapter.getItem(position).title.equals(target.getKey())) {
                position++;
            }
            // A null view is enough here: the click reaches the list's item click listener with
            // the position and id.
            rows.performItemClick(null, position, adapter.getItemId(position));
            // Idles the main looper once for 20 ms and returns, letting the click's fragment
            // transaction or activity start run before the checks.
            waitFor(() -> true);
            Object expected = target.getValue();
            String row = target.getKey();
            // My issues starts a separate hosting activity and names the fragment it shows by
            // class name in the fragment extra, instead of changing the container.
            if (expected == ActForFragment.class) {
                Intent started = nextStarted();
                assertEquals(row, ActForFragment.class.getName(), started.getComponent().getClassName());
                assertEquals(FragAuthorizedMyIssues.class.getName(), started.getStringExtra("fragment"));
            } else if (expected == Intent.ACTION_CHOOSER) {
                assertEquals(row, Intent.ACTION_CHOOSER, nextStarted().getAction());
            } else if (expected instanceof Class) {
                assertEquals(row, expected, shown(main).getClass());
            } else {
                assertEquals(row, FragWeb.class, shown(main).getClass());
                String url = shadowOf((WebView) shown(main).getView().findViewById(R.id.webView)).getLastLoadedUrl();
                assertTrue(row + ": " + url, url.startsWith("http://localhost:8765/" + expected + "?"));
            }
        }
    }

    @Test
    public void webStorefrontAndItsPageBridge() throws Exception {
        ActMain main = home();
        // Type 1 switches the home screen to the web storefront before reloading it; that page
        // arrives through loadDataWithBaseURL, so the checks read the HTML from the shadow's last
        // such call.
        main.storefrontType = 1;
        main.loadDefaultStorefront();
        waitFor(() -> main.findViewById(R.id.storefront_webview) != null
                && shadowOf((WebView) main.findViewById(R.id.storefront_webview)).getLastLoadDataWithBaseURL() != null);
        ShadowWebView page = shadowOf((WebView) main.findViewById(R.id.storefront_webview));
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("WAI.openIssue(1001,false,'TopSpeed December','')"));
        // The page's links call this registered object, so calling its methods here acts like taps
        // on the page.
        JSInterfaceStorefront wai = (JSInterfaceStorefront) page.getJavascriptInterface("WAI");

        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("The Long Road"));
        // A filter is kept as raw JSON on the activity and the page is rebuilt: with year 2026 The
        // Long Road drops out while TopSpeed December stays, and an empty filter sets filterJSON
        // back to null.
        wai.filter("[{\"ident\":\"year\",\"value\":\"2026\"}]");
        assertEquals("[{\"ident\":\"year\",\"value\":\"2026\"}]", main.filterJSON);
        waitFor(() -> !page.getLastLoadDataWithBaseURL().data.contains("The Long Road"));
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("TopSpeed December"));
        wai.filter("");
        assertEquals(null, main.filterJSON);

        wai.url("http://localhost:8765/site/about");
        // url opens a view intent; share starts a chooser whose inner intent carries a link built
        // from the id, so 501 gives param=501.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        wai.share("501");
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("topspeed://topspeed.app/info.php?param=501", share.getStringExtra(Intent.EXTRA_TEXT));

        // The static count of shown interstitials is read before opening issue 1001, so the wait
        // proves that opening the issue shows one more.
        int interstitials = PublisherInterstitialAd.shown;
        wai.openIssue(1001, false, "TopSpeed December", "");
        assertEquals(1001L, nextStarted().getLongExtra("id", 0));
        waitFor(() -> PublisherInterstitialAd.shown == interstitials + 1);
        wai.openFreeIssue(1004, "TopSpeed Archive", "");
        // openFreeIssue sets the free extra; openWebPage and openSection take ids as strings and
        // start the article page and section screens.
        assertTrue(nextStarted().getBooleanExtra("free", false));
        wai.openWebPage("503");
        Intent article = nextStarted();
        assertEquals(ActReaderWebPage.class.getName(), article.getComponent().getClassName());
        assertEquals("503", article.getStringExtra(ActReaderWebPage.ARG_ID));
        wai.openSection("28");
        assertEquals(ActSection.class.getName(), nextStarted().getComponent().getClassName());

        // favorite toggles: the first call's save needs a wait before it is in DBMyArticles and it
        // toasts the saved message, while the second call has removed the article by the time it
        // returns.
        wai.favorite("502");
        waitFor(() -> DBMyArticles.getInstance(main).getByID("502") != null);
        assertEquals(main.getString(R.string.saved_articles_on_save), ShadowToast.getTextOfLatestToast());
        wai.favorite("502");
        assertEquals(null, DBMyArticles.getInstance(main).getByID("502"));
        // With the backend stopped the save cannot complete, so a toast other than the saved
        // message must appear; toasts are reset first so the wait only sees a new one. The field
        // is reassigned from Backend.start so the later calls here reach the running backend.
        Backend.stop();
        try {
            ShadowToast.reset();
            wai.favorite("502");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertNotEquals("nothing was saved", main.getString(R.string.saved_articles_on_save), ShadowToast.getTextOfLatestToast());
        } finally {
            backend = Backend.start();
        }

        // Before any token is saved, buying opens the user screen in the container. After logIn,
        // buying 1003 opens the browser screen at the cart with the issue id, language and token.
        wai.buy(1003);
        waitFor(() -> shown(main) instanceof FragUser);
        String token = logIn();
        wai.buy(1003);
        Intent cart = nextStarted();
        assertEquals(ActWebBrowser.class.getName(), cart.getComponent().getClassName());
        assertTrue(cart.getStringExtra("url").endsWith("site/cart?id=1003&lang=en&token=" + token));
        // grant records the purchase at the backend; returning RESULT_OK from the cart makes the
        // storefront reload, and the page must now call openIssue for 1003.
        grant(token, 1003);
        shadowOf(main).receiveResult(cart, Activity.RESULT_OK, new Intent());
        waitFor(() -> main.findViewById(R.id.storefront_webview) != null
                && shadowOf((WebView) main.findViewById(R.id.storefront_webview)).getLastLoadDataWithBaseURL() != null
                && shadowOf((WebView) main.findViewById(R.id.storefront_webview)).getLastLoadDataWithBaseURL().data.contains("WAI.openIssue(1003,"));
    }

    @Test
    public void searchFromTheActionBarFindsArticles() {
        ActMain main = home();
        // The search action starts ActSearch; the test builds that activity from the recorded
        // intent.
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent started = nextStarted();
        assertEquals(ActSearch.class.getName(), started.getComponent().getClassName());
        ActSearch search = Robolectric.buildActivity(ActSearch.class, started).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("derby");
        search.findViewById(R.id.search_button).performClick();
        RecyclerView results = search.findViewById(R.id.search_list);
        // Waits for exactly one result, as derby matches a single article in the backend.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
        // RecyclerView creates child views only during layout, so it is measured and laid out at
        // 320 by 400 before its first row is read and clicked.
        results.measure(0, 0);
        results.layout(0, 0, 320, 400);
        assertTrue(visibleText(results).startsWith("Home side wins the derby\n"));
        results.getChildAt(0).performClick();
        // Clicking the row opens article 503 in the web page reader.
        assertEquals("503", nextStarted().getStringExtra(ActReaderWebPage.ARG_ID));

        ((EditText) search.findViewById(R.id.search_edit)).setText("nothing like this");
        search.findViewById(R.id.search_button).performClick();
        // A query with no match shows the no-results view.
        waitFor(() -> search.findViewById(R.id.search_no_results).getVisibility() == View.VISIBLE);
    }

    @Test
    public void floatingButtonOffersTheBackendsLinks() {
        ActMain main = home();
        View button = main.findViewById(R.id.fab_button);
        // The button becomes visible only once the backend's links have loaded.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        ViewGroup items = main.findViewById(R.id.fab_items_holder);
        // Clicking expands one item per link, two here; the first opens the browser screen and the
        // second opens article 503.
        assertEquals(2, items.getChildCount());
        assertEquals("Live scores\nDerby report\n", visibleText(items));
        items.getChildAt(0).performClick();
        Intent browser = nextStarted();
        assertEquals(ActWebBrowser.class.getName(), browser.getComponent().getClassName());
        items.getChildAt(1).performClick();
        assertEquals("503", nextStarted().getStringExtra(ActReaderWebPage.ARG_ID));

        // The floating button's holder is detached and added back at the same index.
        View fab = (View) button.getParent();
        ViewGroup parent = (ViewGroup) fab.getParent();
        int at = parent.indexOfChild(fab);
        View first = items.getChildAt(0);
        parent.removeView(fab);
        parent.addView(fab, at); // attached again, the button asks the backend again
        // A new first child means the items were rebuilt from a fresh answer; the count of two
        // then shows the old items were replaced rather than appended to.
        waitFor(() -> items.getChildAt(0) != first);
        assertEquals(2, items.getChildCount());
    }
}
