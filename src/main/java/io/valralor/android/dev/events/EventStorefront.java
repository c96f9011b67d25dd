package io.valralor.android.dev.events;

/**
 * The storefront filter changed: the storefront loads anew.
 */
public class EventStorefront {
}
