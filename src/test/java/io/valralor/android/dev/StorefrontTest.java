/*
 * Tests the issue list on the home screen. Tapping an open or bought issue starts ActReader, while
 * other issues open a details dialog with preview, buy and info buttons. Buying while logged out
 * leads to the login screen. Once logged in, buying goes through a cart page, and the cart's
 * result opens the issue and reloads the list. Rows are found by title: the helpers split the
 * listed text into blocks and use a block's index as the ListView position. Further tests cover
 * filters, pull to refresh, and the cached list shown when the backend is down.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.Backend;
import io.valralor.android.dev.reader.ActReader;
import io.valralor.android.dev.storefront.FragStorefront;
import io.valralor.android.dev.user.FragUser;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

public class StorefrontTest extends Backed {
    private static ListView list(ActMain main) {
        return main.findViewById(android.R.id.list);
    }

    /**
     * Rows are separated by blank lines, and each starts with its title and a newline. Text such
     * as "A\n2026\n\nB\n2025" gives rows "A\n2026" and "B\n2025", so "B" is at position 1. The
     * trailing newline keeps "TopSpeed Dec" from matching "TopSpeed December".
     */
    private static int position(ActMain main, String title) {
        String[] rows = listed(main).split("\n\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].startsWith(title + "\n")) {
                return i;
            }
        }
        // Fails the test with the missing title rather than returning a bad index.
        throw new AssertionError(title + " not listed");
    }

    private static void tap(ActMain main, String title) {
        int i = position(main, title);
        // Clicks with the adapter's own item ID for that position, as a real tap would.
        list(main).performItemClick(null, i, list(main).getAdapter().getItemId(i));
        waitFor(() -> true);
    }

    private static View details(ActMain main) {
        // The details dialog is added under the tag "dialog"; the assertion gives a clear failure
        // when the tap did not open it.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull("details dialog", dialog);
        return dialog.getView();
    }

    @Test
    public void tapOpensReaderForOpenIssuesAndDetailsForOthers() {
        ActMain main = home();
        // December is open, so a tap starts the reader with issue id 1001.
        tap(main, "TopSpeed December");
        Intent reader = nextStarted();
        assertEquals(ActReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(1001L, reader.getLongExtra("id", 0));

        // November is not bought, so the dialog shows preview but not open. Preview starts a
        // screen with the "preview" extra set.
        tap(main, "TopSpeed November");
        View details = details(main);
        assertEquals(View.VISIBLE, details.findViewById(R.id.button_preview).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.button_open).getVisibility());
        details.findViewById(R.id.button_preview).performClick();
        assertTrue(nextStarted().getBooleanExtra("preview", false));
    }

    @Test
    public void longPressAndHeaderBanner() {
        ActMain main = home();
        int i = position(main, "TopSpeed December");
        // The long-press listener is called directly, with December's position and id. Even for
        // this open issue, the dialog appears, and its open button is visible.
        list(main).getOnItemLongClickListener().onItemLongClick(list(main), null, i, 1001);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, details(main).findViewById(R.id.button_open).getVisibility());

        // The header banner opens issue 1001.
        main.findViewById(R.id.storefrontHeader).performClick();
        assertEquals(1001L, nextStarted().getLongExtra("id", 0));
    }

    @Test
    public void buyingLogsInFirstThenPaysAndOpensTheIssue() throws Exception {
        ActMain main = home();
        // Buying while logged out shows the login screen and a login_to_buy toast.
        tap(main, "TopSpeed November");
        details(main).findViewById(R.id.button_buy).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragUser);
        assertEquals(main.getString(R.string.login_to_buy), ShadowToast.getTextOfLatestToast());

        String token = logIn();
        // The storefront is reloaded after logging in, so the list and the buy button act for that
        // user.
        main.loadDefaultStorefront();
        waitFor(() -> listed(main).contains("TopSpeed November"));
        tap(main, "TopSpeed November");
        details(main).findViewById(R.id.button_buy).performClick();
        Intent cart = nextStarted();
        assertEquals(ActWebBrowser.class.getName(), cart.getComponent().getClassName());
        String url = cart.getStringExtra("url");
        // The cart URL carries the issue id, the language and the login token.
        assertTrue(url, url.endsWith("site/cart?id=1002&lang=en&token=" + token));

        grant(token, 1002);
        // The adapter reference is kept so the wait below can see a reload, which installs a new
        // adapter.
        Object before = list(main).getAdapter();
        // An OK result from the cart opens the bought issue, 1002, and reloads the list. After
        // that, November opens in the reader.
        shadowOf(main).receiveResult(cart, Activity.RESULT_OK, new Intent());
        assertEquals(1002L, nextStarted().getLongExtra("id", 0));
        waitFor(() -> list(main).getAdapter() != before);
        tap(main, "TopSpeed November");
        assertEquals("bought, so it opens", ActReader.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void infoLinkNamesTheIssue() {
        ActMain main = home();
        tap(main, "TopSpeed November");
        details(main).findViewById(R.id.button_info).performClick();
        Intent info = nextStarted();
        assertEquals(Intent.ACTION_VIEW, info.getAction());
        // The info link is an ACTION_VIEW Intent whose URL names issue 1002.
        assertTrue(info.getDataString(), info.getDataString().endsWith("issue?id=1002"));
    }

    @Test
    public void filtersNarrowTheList() {
        ActMain main = home();
        waitFor(() -> main.filters != null);
        shadowOf(main).clickMenuItem(R.id.action_filter);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("filters") != null);
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("filters")).getView();
        // The filter dialog gives its year spinner view id 0. Index 1 selects 2025, as the JSON
        // below shows.
        Spinner year = dialog.findViewById(0);
        year.setSelection(1);
        dialog.findViewById(R.id.button_filter_ok).performClick();
        // filterJSON holds the chosen filters as an array of ident and value pairs.
        assertEquals("[{\"ident\":\"year\",\"value\":\"2025\"}]", main.filterJSON);
        waitFor(() -> !listed(main).contains("TopSpeed December"));
        assertTrue(listed(main).contains("The Long Road"));
    }

    @Test
    public void pullToRefreshReloadsAndTheCacheServesWhenOffline() throws Exception {
        ActMain main = home();
        String token = logIn();
        grant(token, 1003);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection. A library change that renames the field makes this throw
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe))).onRefresh();
        waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swipe)).isRefreshing());
        // The Long Road was granted after the first load, so opening it in the reader shows that
        // the refresh fetched the new rights.
        tap(main, "The Long Road");
        assertEquals("bought since the first load", ActReader.class.getName(), nextStarted().getComponent().getClassName());

        // With the backend stopped, a new home screen must still list the issue, from what the
        // earlier load cached.
        Backend.stop();
        try {
            ActMain offline = Robolectric.buildActivity(ActMain.class).setup().get();
            waitFor(() -> listed(offline).contains("The Long Road"));
        } finally {
            // The backend is restarted, and the shared field reassigned, even when the offline
            // check fails, so later tests still have it.
            backend = Backend.start();
        }
    }
}
