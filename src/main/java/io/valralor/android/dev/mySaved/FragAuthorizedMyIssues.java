/*
 * Reuses the storefront fragment but requests the getMyIssues method.
 */
package io.valralor.android.dev.mySaved;

import io.valralor.android.dev.storefront.FragStorefront;

public class FragAuthorizedMyIssues extends FragStorefront {

    @Override
    protected String getMethod() {
        return "getMyIssues";
    }
}
