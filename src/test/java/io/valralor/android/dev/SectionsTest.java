/*
 * Drives the home activity through the tabbed (type 2) and bottom-navigation (type 3) storefront
 * layouts, and checks what each section's WebView receives and which screens the drawer, menu and
 * "More" list open. A section is found by searching the activity's whole fragment tree depth
 * first, including child fragment managers, for a FragSectionTab with the wanted ID and a created
 * view. Its page is then read through Robolectric's ShadowWebView, either as HTML passed to
 * loadDataWithBaseURL or as the last loaded URL. The last test builds an ActSection from the
 * Intent the home screen started, and hands that screen's result back to the home screen.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import io.valralor.android.dev.section.ActSection;
import io.valralor.android.dev.section.FragSectionTab;
import io.valralor.android.dev.user.FragUser;
import io.valralor.android.mwDev.R;

public class SectionsTest extends Backed {
    /**
     * storefrontType must be set before loadDefaultStorefront, because the reload is what builds
     * the layout for that type.
     */
    private static ActMain homeOfType(int type) {
        ActMain main = home();
        main.storefrontType = type;
        main.loadDefaultStorefront();
        return main;
    }

    private static ShadowWebView page(Fragment section) {
        // Needs the fragment's view to exist; sectionWithId only returns fragments that have one,
        // so callers chaining the two never dereference a null view.
        return shadowOf((WebView) section.getView().findViewById(R.id.webView));
    }

    private static String html(Fragment section) {
        ShadowWebView.LoadDataWithBaseURL data = page(section).getLastLoadDataWithBaseURL();
        // Returns "" before any HTML has been loaded, so contains() checks inside waitFor are
        // simply false instead of throwing.
        return data == null ? "" : data.data;
    }

    private static FragSectionTab sectionWithId(ActMain main, String id) {
        return sectionWithId(main.getSupportFragmentManager().getFragments(), id);
    }

    /**
     * Returns the first match in depth-first order. Fragments without a view are passed over, so a
     * tab whose page is not built yet is not returned. A child manager is only consulted for added
     * fragments, since androidx refuses one for a fragment that is not attached.
     */
    private static FragSectionTab sectionWithId(java.util.List<Fragment> fragments, String id) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof FragSectionTab && id.equals(((FragSectionTab) fragment).getID()) && fragment.getView() != null) {
                return (FragSectionTab) fragment;
            }
            FragSectionTab child = fragment.isAdded() ? sectionWithId(fragment.getChildFragmentManager().getFragments(), id) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void tabsLoadEachKindAndTheRightDrawerFollowsTheTab() {
        // Type 2 gives six tabs, and the home tab's HTML carries a headline served by the backend.
        ActMain main = homeOfType(2);
        waitFor(() -> main.findViewById(R.id.tabs) != null && ((TabLayout) main.findViewById(R.id.tabs)).getTabCount() == 6);
        waitFor(() -> sectionWithId(main, "home") != null && html(sectionWithId(main, "home")).contains("City opens a new bridge"));

        ListView rightDrawer = main.findViewById(R.id.right_drawer);
        // With the home tab shown, the right drawer lists two entries, and the action_right_menu
        // item is visible.
        waitFor(() -> rightDrawer.getAdapter() != null && rightDrawer.getAdapter().getCount() == 2);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_right_menu).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_right_menu);
        DrawerLayout drawers = main.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            drawers.computeScroll(); // Robolectric draws no frames, so the slide is driven here
            return drawers.isDrawerOpen(GravityCompat.END);
        });
        // The first right-drawer entry starts ActSection for section "27".
        rightDrawer.performItemClick(null, 0, 0);
        Intent section = nextStarted();
        assertEquals(ActSection.class.getName(), section.getComponent().getClassName());
        assertEquals("27", section.getStringExtra("id"));

        // This menu item opens a fixed site URL, passed in the "url" extra.
        shadowOf(main).clickMenuItem(R.id.action_prva_momcad_url);
        assertEquals("http://localhost:8765/site/team", nextStarted().getStringExtra("url"));

        ViewPager pager = main.findViewById(R.id.page_container);
        // Page 2 holds tab "80", which is loaded by URL rather than by HTML data.
        pager.setCurrentItem(2);
        waitFor(() -> sectionWithId(main, "80") != null && page(sectionWithId(main, "80")).getLastLoadedUrl() != null);
        assertTrue(page(sectionWithId(main, "80")).getLastLoadedUrl().startsWith("http://localhost:8765/site/live?"));
        // The WebView is pointed at about:blank by hand, so any reload on resume would change the
        // last loaded URL and fail the assertion.
        FragSectionTab live = sectionWithId(main, "80");
        ((WebView) live.getView().findViewById(R.id.webView)).loadUrl("about:blank");
        live.onResume(); // back from another screen
        assertEquals("a fresh page is not loaded again", "about:blank", page(live).getLastLoadedUrl());
        // On the live tab the right drawer has no entries.
        waitFor(() -> rightDrawer.getAdapter().getCount() == 0);

        pager.setCurrentItem(3);
        // Tab "90" is HTML whose head ends with a style rule for h1, so the check includes the
        // closing head tag.
        waitFor(() -> sectionWithId(main, "90") != null && html(sectionWithId(main, "90")).contains("<style type=\"text/css\">h1{color:#6A1B9A}</style></head>"));

        // Going back to type 0 swaps the tabs for the list storefront. The loop then checks that
        // no FragSectionTab is left in the activity's top-level fragment manager.
        main.storefrontType = 0;
        main.loadDefaultStorefront();
        waitFor(() -> listed(main).contains("TopSpeed December"));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse("no tab outlives its storefront", fragment instanceof FragSectionTab);
        }
    }

    @Test
    public void bottomTabsShowSectionsAndTheRestUnderMore() {
        ActMain main = homeOfType(3);
        waitFor(() -> sectionWithId(main, "home") != null && html(sectionWithId(main, "home")).contains("City opens a new bridge"));
        String bar = visibleText(main.findViewById(R.id.bottom_navigation));
        // startsWith lets the bar hold more text after the five labels.
        assertTrue(bar, bar.startsWith("News\nSport\nLive\nSocial\nMore"));

        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(4).performClick();
        // The fifth bottom item, "More", lists the remaining sections.
        waitFor(() -> visibleText(main.findViewById(R.id.list)).equals("Local\nFootball\n"));
        ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).performClick();
        // The first "More" row, Local, opens section "27".
        assertEquals("27", nextStarted().getStringExtra("id"));
    }

    @Test
    public void sectionScreenAsksTheHomeScreenForALogin() {
        ActMain main = home();
        // createInstance only starts an Intent; the screen is then built from that Intent by
        // Robolectric.
        ActSection.createInstance(main, "28");
        Intent started = nextStarted();
        ActSection section = Robolectric.buildActivity(ActSection.class, started).setup().get();
        waitFor(() -> sectionWithIdIn(section) != null && html(sectionWithIdIn(section)).contains("Home side wins the derby"));
        // Closing as not logged in sets a result. The home screen receives it as RESULT_OK and
        // must react by showing the login fragment.
        section.closeActivityNotLoggedIn();
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(section).getResultIntent());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragUser);
    }

    /**
     * Returns whatever fragment sits in container_section, or null before the section is added,
     * without checking its ID.
     */
    private static Fragment sectionWithIdIn(ActSection section) {
        return section.getSupportFragmentManager().findFragmentById(R.id.container_section);
    }
}
