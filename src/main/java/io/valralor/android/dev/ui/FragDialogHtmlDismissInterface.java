/*
 * Callback through which FragDialogHTML hands over its own instance once it has been dismissed.
 */
package io.valralor.android.dev.ui;

public interface FragDialogHtmlDismissInterface {
    void onDismiss(FragDialogHTML frag);
}
