/*
 * Carries the drawer item position. getDrawerItemPosition unboxes it, so a null position throws
 * NullPointerException.
 */
package io.valralor.android.dev.events;

/**
 * Levé menu se otevírá
 */
public class EventLeftMenuOpen {

    Integer drawerItemPosition;

    public EventLeftMenuOpen(Integer position) {
        drawerItemPosition = position;
    }

    public int getDrawerItemPosition() {
        return drawerItemPosition;
    }
}
