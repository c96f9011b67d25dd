/*
 * Extends Volley's Request. The queue calls getHeaders and getParams while sending,
 * parseNetworkResponse parses every body into EntityJsonRpcResponse, and deliverResponse hands the
 * result to the listener. Subclasses such as TokenRequest hook into deliverResponse.
 */
package io.valralor.android.dev.workers;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.user.UserAuth;

/**
 * A backend call: params go as form fields, the user's token as header X-AUTHORIZED, and the
 * JSON-RPC reply comes back as an EntityJsonRpcResponse.
 */
public class ProtectedRequest<T> extends Request<T> {
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public ProtectedRequest(String url, int method, Map<String, String> headers, Map<String, String> params,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map on each call, so the caller's map is not changed.
        Map<String, String> all = new HashMap<>();
        if (headers != null) {
            all.putAll(headers);
        }
        String token = UserAuth.getToken(App.getContext());
        // With no saved token the header is left out. A token overrides any caller header of the
        // same name.
        if (!token.isEmpty()) {
            all.put("X-AUTHORIZED", token);
        }
        return all;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley sends no body when this is null or empty.
        return params;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is read as UTF-8, whatever charset the response declares.
            String json = new String(response.data, StandardCharsets.UTF_8);
            // Whatever T is, the reply is an EntityJsonRpcResponse, which TokenRequest relies on
            // when it casts.
            T reply = (T) new Gson().fromJson(json, EntityJsonRpcResponse.class);
            return Response.success(reply, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            // Malformed JSON reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
