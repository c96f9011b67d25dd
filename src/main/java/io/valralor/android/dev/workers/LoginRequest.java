/*
 * Builds a login call on TokenRequest, so a token in the reply is saved with the login type. No
 * headers means a classic login, whose form fields come from preferences; headers mean a Facebook
 * login with no form fields.
 */
package io.valralor.android.dev.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.dev.user.UserPasswordEncryption;

/**
 * Logs in: with the e-mail and password that FragUser stored, or with the Facebook token in the
 * X-FBTOKEN header.
 */
public class LoginRequest extends TokenRequest<EntityJsonRpcResponse> {
    public LoginRequest(String url, int method, Map<String, String> headers,
                        Response.Listener<EntityJsonRpcResponse> listener, Response.ErrorListener errorListener) {
        super(url, method, headers, headers == null ? storedCredentials() : null,
                headers == null ? UserAuth.TYPE_CLASSIC : UserAuth.TYPE_FACEBOOK, listener, errorListener);
    }

    /**
     * Read when the request is built, not when it is sent; a missing e-mail becomes an empty
     * string.
     */
    private static Map<String, String> storedCredentials() {
        Context context = App.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> params = new HashMap<>();
        params.put("email", prefs.getString("email", ""));
        // The stored password is decrypted before it goes into the form.
        params.put("password", UserPasswordEncryption.decryptPassword(context, prefs.getString("password", "")));
        return params;
    }
}
