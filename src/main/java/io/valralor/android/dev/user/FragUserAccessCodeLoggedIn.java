/*
 * Dialog for a user who is already logged in to redeem an access code. clickRegister rejects an
 * empty code locally; otherwise it clears the error text, and sendRegistration POSTs only the code
 * to the backend accessCode endpoint as a ProtectedRequest on the shared Downloader queue. Backend
 * error codes are shown as text in registrationError; success shows a toast and dismisses the
 * dialog.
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

public class FragUserAccessCodeLoggedIn extends DialogFragment {

    private static final String TAG = "FragUserAccCodeLoggedIn";

    EditText editAccessCode;

    TextView registrationError;


    public static FragUserAccessCodeLoggedIn newInstance() {
        return new FragUserAccessCodeLoggedIn();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needs dialog mode: FragUser opens this fragment with show(), so getDialog() is set here.
        getDialog().setTitle(getString(R.string.have_access_code));

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_user_access_code_logged_in, container, false);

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



    private void sendRegistration(String accessCode) {
        //backend url
        String url = getResources().getString(R.string.url_backend) + "accessCode";

        Map<String, String> params = new HashMap<String, String>();
        // Only the code is sent, unlike FragUserAccessCode, which also sends email, password and
        // names.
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
                            Toast.makeText(App.getContext(), App.getContext().getString(R.string.user_registration_success), Toast.LENGTH_LONG).show();
                            // The dialog closes only on success, if it is still shown, so the user
                            // can correct the code and retry after an error.
                            if (getDialog() != null) getDialog().dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only show a toast; the dialog stays open with the entered code.
                Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();

            }
        });

        Downloader.getInstance(getActivity()).add(jsObjRequest);

    }


    private void clickRegister() {
        String accessCode = editAccessCode.getText().toString();

        // An empty code never reaches the backend; the message is shown inline and the dialog
        // stays open.
        if (accessCode.length() == 0) {
            registrationError.setText(getString(R.string.error_access_code_empty));
        }
        else {
            registrationError.setText("");
            //send POST
            sendRegistration(accessCode);
        }
    }
}
