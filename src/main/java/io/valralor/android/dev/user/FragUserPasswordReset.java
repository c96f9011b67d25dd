/*
 * Shows a dialog where the user types an email address and asks the backend to start a password
 * reset for it. onCreateView inflates the layout, keeps the email field and error label in fields,
 * and wires the send button to clickSend. clickSend checks that the field is non-empty and only
 * then calls sendEmail, which posts the address to the backend's passwordReset endpoint through
 * the shared Downloader queue. A JSON-RPC error in the reply is shown as a toast, while a reply
 * without one dismisses the dialog. Transport failures also end in a toast and leave the dialog
 * open.
 */
package io.valralor.android.dev.user;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.HashMap;

public class FragUserPasswordReset  extends DialogFragment {
    private static final String TAG = "FragUserPasswordReset";

    /**
     * Assigned in onCreateView and read by clickSend; both stay null until the view has been
     * inflated.
     */
    EditText editEmail;
    TextView registrationError;



    /**
     * Creates an empty dialog with no arguments; the email comes only from what the user types.
     */
    public static FragUserPasswordReset newInstance() {
        return new FragUserPasswordReset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is used without a null check, so the fragment must be shown as a dialog
        // rather than embedded as a plain fragment.
        getDialog().setTitle(getString(R.string.lost_password));
        View view = inflater.inflate(R.layout.fragment_user_password_reset, container, false);

        editEmail = view.findViewById(R.id.edit_email);
        registrationError = view.findViewById(R.id.registration_error);

        Button btnSend = view.findViewById(R.id.button_register);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSend();
            }
        });

        return view;
    }


    private void sendEmail(String email) {
        // Built by plain concatenation, so url_backend must already end with whatever separator
        // the endpoint name needs.
        String url = getResources().getString(R.string.url_backend)+"passwordReset";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);

        // The parsed JSON-RPC reply goes to the first listener and Volley-level failures go to the
        // second; the email is the only parameter sent.
        ProtectedRequest volleyRequest = new ProtectedRequest<EntityJsonRpcResponse>(url,
                Request.Method.POST, null, params,
                new Response.Listener<EntityJsonRpcResponse>() {
                    public void onResponse(EntityJsonRpcResponse response) {
                        Log.e(TAG, "response GSON: "+response.jsonrpc + " "+response.id);
                        if (response.error != null) {
                            Log.e(TAG, "error exists!!!");
                        }
                        // Only an error object marks a failure; a null result alone is success.
                        if (response.error != null) {
                            // CommError maps the numeric JSON-RPC error code to a message the user
                            // can read.
                            String errorString = CommError.errorCodeToString(response.error.code);
                            Toast.makeText(App.getContext(), errorString, Toast.LENGTH_LONG).show();
                        } else {
                            Log.e(TAG, "no error");
                            // On success the dialog is dismissed from the Volley callback, if it
                            // is still shown.
                            if (getDialog() != null) getDialog().dismiss();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures never reach onResponse; the dialog stays open,
                        // so the user can press send again.
                        Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                    }

                }
        );

        // Only queues the request; the callbacks above run later, after this method has returned.
        Downloader.getInstance(getActivity()).add(volleyRequest);
    }


    /**
     * Validation checks only for an empty string, so whitespace or a malformed address is sent on
     * and left to the backend to reject.
     */
    private void clickSend() {


        String email = editEmail.getText().toString();


        // An empty field shows the error text and stops; a non-empty one first clears any earlier
        // error and then sends.
        if (email.length() == 0) {
            registrationError.setText(getString(R.string.error_login_824));
            return;
        } else {
            registrationError.setText("");
        }

        sendEmail(email);
    }

}
