/*
 * Error part of a JSON-RPC reply, printed as three labeled lines.
 */
package io.valralor.android.dev.models.jsonRPC;

public class EntityJsonRpcResponseError {
    public int code;
    public String message;
    public Object data;

    @Override
    public String toString(){
        // A null message or data prints as the text null.
        return "code: " + code + "\nmessage: " + message + "\ndata: " + data;
    }
}
