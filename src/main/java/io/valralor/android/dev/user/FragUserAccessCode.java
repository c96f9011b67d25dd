/*
 * Dialog for creating an account with an access code: the user enters email, the password twice,
 * first and last name, and the code. clickRegister checks the fields in a fixed order and shows
 * the first problem in registrationError. Only when every check passes does it clear that message
 * and call sendRegistration, which POSTs the values to the backend accessCode endpoint through the
 * shared Downloader queue. Backend errors come back as a list of codes that are turned into text
 * and shown in the same view; success shows a toast and closes the dialog.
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
import java.util.List;
import java.util.Map;

public class FragUserAccessCode extends DialogFragment {

    private static final String TAG = "FragUserAccessCode";

    /**
     * Bound in onCreateView and read by clickRegister when the button is pressed.
     */
    EditText editEmail;
    EditText editPassword;
    EditText editPassword2;
    EditText editFirstName;
    EditText editLastName;
    EditText editAccessCode;

    /**
     * Shows either the first local validation message or the backend's error codes as text, and is
     * cleared before each request.
     */
    TextView registrationError;


    public static FragUserAccessCode newInstance() {
        return new FragUserAccessCode();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is non-null only when the fragment is shown as a dialog, as FragUser does
        // with show().
        getDialog().setTitle(getString(R.string.have_access_code));

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_user_access_code, container, false);

        editEmail = v.findViewById(R.id.edit_email);
        editPassword = v.findViewById(R.id.edit_password);
        editPassword2 = v.findViewById(R.id.edit_password2);
        editFirstName = v.findViewById(R.id.edit_first_name);
        editLastName = v.findViewById(R.id.edit_last_name);
        editAccessCode = v.findViewById(R.id.edit_access_code);
        registrationError = v.findViewById(R.id.registration_error);

        Button buttonRegister = v.findViewById(R.id.button_register);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRegister();
            }
        });


        return v;
    }



    private void sendRegistration(String email, String password, String firstName, String lastName, String accessCode) {
        //backend url
        String url = getResources().getString(R.string.url_backend) + "accessCode";

        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        // password_confirm repeats password because clickRegister has already checked that the two
        // entries match.
        params.put("password_confirm", password);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("access_code", accessCode);

        ProtectedRequest jsObjRequest = new ProtectedRequest(url, Request.Method.POST, null, params,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        if (response.error != null) {
                            Log.e(TAG, "error exists!!!");
                        }



                        if (response.result == null) {
                            // error data holds a list of error codes
                            List<Double> errorList = (List<Double>)(response.error.data);
                            StringBuilder msg = new StringBuilder();
                            for (int i=0; i<errorList.size(); i++){
                                msg.append(CommError.errorCodeToString(errorList.get(i).intValue()));
                                msg.append(" ");
                            }

                            registrationError.setText(msg.toString());

                        }
                        else {
                            Toast.makeText(App.getContext(), App.getContext().getString(R.string.user_registration_success_token), Toast.LENGTH_LONG).show();
                            // The dialog closes only on success, if it is still shown. On error it
                            // stays open with the messages shown.
                            if (getDialog() != null) getDialog().dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures only show a toast; the dialog and the entered values stay, so
                // the user can send again.
                Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();

            }
        });

        Downloader.getInstance(getActivity()).add(jsObjRequest);

    }


    /**
     * The checks run in this order and stop at the first failure: access code, email, password,
     * then matching passwords. With both code and email empty, only the access code message
     * appears. The names are not checked and may be sent empty.
     */
    private void clickRegister() {
        String email = editEmail.getText().toString();
        String password = editPassword.getText().toString();
        String password2 = editPassword2.getText().toString();
        String firstName = editFirstName.getText().toString();
        String lastName = editLastName.getText().toString();
        String accessCode = editAccessCode.getText().toString();

        if (accessCode.length() == 0) {
            registrationError.setText(getString(R.string.error_access_code_empty));
        }
        else if (email.length() == 0) {
            registrationError.setText(getString(R.string.error_login_824));
        }
        else if (password.length() == 0) {
            registrationError.setText(getString(R.string.error_login_823));
        }
        else if (!password.equals(password2)) {
            registrationError.setText(getString(R.string.error_passwords_do_not_match));
        }
        else {
            registrationError.setText("");
            //send POST
            sendRegistration(email, password, firstName, lastName, accessCode);
        }
    }
}
