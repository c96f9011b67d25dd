/*
 * Turns failures into texts for the user: a backend error code goes through errorCodeToString, a
 * failed Volley request through volleyErrorToString.
 */
package io.valralor.android.dev.workers;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import io.valralor.android.dev.App;
import io.valralor.android.mwDev.R;

/**
 * Texts for the user from a backend error code or a failed request.
 */
public class CommError {
    public static String errorCodeToString(int code) {
        Context context = App.getContext();
        switch (code) {
            case 823:
                return context.getString(R.string.error_login_823);
            case 824:
                return context.getString(R.string.error_login_824);
            default:
                // Any other code gets the generic text with the code in brackets, such as the
                // error text plus " (801)".
                return context.getString(R.string.error) + " (" + code + ")";
        }
    }

    public static String volleyErrorToString(VolleyError error) {
        Context context = App.getContext();
        // A missing network and a timeout both count as no connection; every other failure gets
        // the generic text.
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            return context.getString(R.string.error_no_connection);
        }
        return context.getString(R.string.error);
    }
}
