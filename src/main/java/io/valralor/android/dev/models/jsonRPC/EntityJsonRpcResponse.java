/*
 * Holds a JSON-RPC reply whose result stays an untyped Gson tree, plus an optional error object.
 */
package io.valralor.android.dev.models.jsonRPC;

import com.google.gson.JsonElement;

public class EntityJsonRpcResponse {
    public String jsonrpc;
    public JsonElement result;
    public EntityJsonRpcResponseError error;
    public int id;

    @Override
    public String toString(){
        // Error wins over result; with neither set the text is empty.
        if(error!=null)
            return error.toString();
        else if(result!=null)
            return result.toString();
        else
            return "";
    }
}
