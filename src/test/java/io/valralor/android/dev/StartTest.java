/*
 * Starts the home screen, opens the left drawer, and checks that the drawer and the storefront
 * list reflect what the backend serves.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.valralor.android.mwDev.R;

public class StartTest extends Backed {
    @Test
    public void homeShowsDrawerAndStorefrontFromBackend() {
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        View drawer = main.findViewById(R.id.navigation_drawer);
        // Waits for both the drawer categories and the issue list, since each comes from its own
        // reply.
        waitFor(() -> visibleText(drawer).contains("Sport") && listed(main).contains("TopSpeed December"));
        String rows = visibleText(drawer);
        assertTrue(rows, rows.startsWith("Home\n") && rows.contains("\nNews\n"));
        // Live is a section elsewhere, but it is not a left-menu category, so it must not be
        // listed here.
        assertFalse("only left-menu categories", rows.contains("\nLive\n"));
        String issues = listed(main);
        assertTrue(issues, issues.contains("The Long Road"));
        // TopSpeed Archive is served, but it must be filtered out because it is outside the app's
        // versions.
        assertFalse("outside the app's versions", issues.contains("TopSpeed Archive"));
    }
}
