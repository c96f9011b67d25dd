/*
 * Extends ProtectedRequest so that delivering a reply first checks it for a token and saves it
 * with the request's type, then passes it to the listener.
 */
package io.valralor.android.dev.workers;

import com.android.volley.Response;

import java.util.Map;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.user.UserAuth;

/**
 * A backend call whose reply may carry a token (a login, a coupon): the token is saved, so that
 * the later protected calls send it.
 */
public class TokenRequest<T> extends ProtectedRequest<T> {
    private final int type;

    public TokenRequest(String url, int method, Map<String, String> params,
                        Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The public constructor sends no extra headers and saves tokens as classic.
        this(url, method, null, params, UserAuth.TYPE_CLASSIC, listener, errorListener);
    }

    protected TokenRequest(String url, int method, Map<String, String> headers, Map<String, String> params, int type,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, method, headers, params, listener, errorListener);
        this.type = type;
    }

    @Override
    protected void deliverResponse(T response) {
        EntityJsonRpcResponse reply = (EntityJsonRpcResponse) response;
        // Only a result object holding a token field is saved; any other reply is passed on
        // unchanged.
        if (reply.result != null && reply.result.isJsonObject() && reply.result.getAsJsonObject().has("token")) {
            UserAuth.saveToken(App.getContext(), reply.result.getAsJsonObject().get("token").getAsString(), type);
        }
        // The token is saved before the listener runs, so requests the listener starts already
        // carry it.
        super.deliverResponse(response);
    }
}
