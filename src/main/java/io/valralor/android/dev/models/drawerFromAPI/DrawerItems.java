/*
 * Wraps the top-level list of drawer entries, each possibly holding children.
 */
package io.valralor.android.dev.models.drawerFromAPI;

import java.util.ArrayList;

public class DrawerItems {
    public ArrayList<DrawerItem> items;
}
