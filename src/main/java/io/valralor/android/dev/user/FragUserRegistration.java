/*
 * Shows a registration dialog that collects an email, the password twice and a first and last
 * name, checks them locally and submits them to the backend's registration endpoint. onCreateView
 * binds the six views to fields and wires the button to clickRegister. clickRegister validates in
 * a fixed order and calls sendRegistration only when every check passes. The request goes through
 * the shared Downloader queue. A JSON-RPC error fills the inline error label with one message per
 * error code, while success shows a toast and dismisses the dialog. Transport failures show a
 * toast and keep the dialog open.
 */
package io.valralor.android.dev.user;

import android.os.Bundle;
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
import java.util.List;

public class FragUserRegistration extends DialogFragment {
    private static final String TAG = "FragUserRegistration";

    /**
     * Bound in onCreateView. clickRegister reads the inputs, and both clickRegister and the
     * response listener write registrationError.
     */
    EditText editEmail;
    EditText editPassword;
    EditText editPassword2;
    EditText editFirstName;
    EditText editLastName;
    TextView registrationError;



    public static FragUserRegistration newInstance() {
        return new FragUserRegistration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is used without a null check, so this fragment has to be shown as a dialog.
        getDialog().setTitle(getString(R.string.user_registration));
        View view = inflater.inflate(R.layout.fragment_user_registration, container, false);

        editEmail = view.findViewById(R.id.edit_email);
        editPassword = view.findViewById(R.id.edit_password);
        editPassword2 = view.findViewById(R.id.edit_password2);
        editFirstName = view.findViewById(R.id.edit_first_name);
        editLastName = view.findViewById(R.id.edit_last_name);
        registrationError = view.findViewById(R.id.registration_error);

        Button btnSend = view.findViewById(R.id.button_register);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickRegister();
            }
        });

        return view;
    }


    private void sendRegistration(String email, String password, String firstName, String lastName) {
        // Plain concatenation onto url_backend, as in the other backend calls.
        String url = getResources().getString(R.string.url_backend)+"registration";
        // The password is passed exactly as typed; the names are never validated, so they may be
        // empty strings.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        params.put("first_name", firstName);
        params.put("last_name", lastName);

        // The parsed JSON-RPC reply reaches the first listener and Volley-level failures reach the
        // second.
        ProtectedRequest volleyRequest = new ProtectedRequest<EntityJsonRpcResponse>(url,
                Request.Method.POST, null, params,
                new Response.Listener<EntityJsonRpcResponse>() {
                    public void onResponse(EntityJsonRpcResponse response) {
                        if (response.error != null) {
                            // The error data is read as a list of numeric codes with Double
                            // elements, so each code is converted with intValue(). For example,
                            // data [12.0, 5.0] becomes the message for code 12, a space, then the
                            // message for code 5 and a trailing space.
                            List<Double> errors = (List<Double>)response.error.data;
                            StringBuilder errorStringBuilder = new StringBuilder();
                            for(int i=0;i < errors.size(); i++) {
                                errorStringBuilder.append(CommError.errorCodeToString(errors.get(i).intValue()));
                                errorStringBuilder.append(" ");
                            }
                            // Errors appear inline in the dialog instead of as a toast, so the
                            // user can correct the fields and send again.
                            registrationError.setText(errorStringBuilder.toString());
                        } else {
                            // The application context is used, so the toast still shows after the
                            // dialog is dismissed on the next line.
                            Toast.makeText(App.getContext(), App.getContext().getString(R.string.user_registration_success), Toast.LENGTH_LONG).show();
                            if (getDialog() != null) getDialog().dismiss();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures only show a toast; the entered fields are kept
                        // for another try.
                        Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                    }

                }
        );

        // Only queues the request; the listeners above run after this method returns.
        Downloader.getInstance(getActivity()).add(volleyRequest);
    }


    /**
     * Checks run in order: email, then password, then the match. The first failing check sets its
     * message and returns, so at most one message shows at a time. First and last name are never
     * checked.
     */
    private void clickRegister() {


        String email = editEmail.getText().toString();
        String password = editPassword.getText().toString();
        String password2 = editPassword2.getText().toString();
        String firstName = editFirstName.getText().toString();
        String lastName = editLastName.getText().toString();

        if (email.length() == 0) {
            registrationError.setText(getString(R.string.error_login_824));
            return;
        } else if (password.length() == 0) {
            registrationError.setText(getString(R.string.error_login_823));
            return;
        } else if (!password.equals(password2)) {
            registrationError.setText(getString(R.string.error_passwords_do_not_match));
            return;
        }
        else {
            // Clears a message left from an earlier attempt before the request is sent.
            registrationError.setText("");
        }

        sendRegistration(email, password, firstName, lastName);
    }

}
