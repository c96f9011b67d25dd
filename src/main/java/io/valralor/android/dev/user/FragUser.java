/*
 * Shows the account screen: a login form with email and password, optional Facebook sign-in,
 * buttons that open password reset, registration and access code dialogs, and a logout overlay
 * that covers the form while a session token is stored. Password login saves the email and
 * encrypted password in default SharedPreferences, then queues a LoginRequest on the shared
 * Downloader; Facebook login instead sends the Facebook access token to the backend. On success
 * both paths end in userLoggedClose, which refreshes push registration and reloads the storefront.
 * Logout calls the backend and, on success or an unauthorized reply, deletes the local token and
 * re-runs checkIsLogged so the overlay matches the stored token. Views are bound in onCreateView
 * and must exist before onActivityCreated reads the login state.
 */
package io.valralor.android.dev.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.push.Fcm;
import io.valralor.android.dev.utils.AudienceAnalytics;
import io.valralor.android.dev.utils.DotMetricsAnalytics;
import io.valralor.android.dev.utils.FacebookAnalytics;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.LoginRequest;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragUser.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class FragUser extends Fragment {

    private static final String TAG = "FragUser";

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed does nothing while
     * it is null.
     */
    private OnFragmentInteractionListener listener;

    private Button buttonLogin;
    private Button buttonLogout;
    private Button buttonPasswordReset;
    private Button buttonRegister;
    private Button buttonAccessCode;
    private Button buttonAccessCodeLogged;
    /**
     * Shown while a token is stored and hidden otherwise; only checkIsLogged toggles it.
     */
    private View logoutOverlay;
    /**
     * Made visible when a password login starts and hidden again by either doLogin callback; the
     * Facebook login path does not touch it.
     */
    private View progressOverlay;
    private EditText editEmail;
    private EditText editPassword;
    private boolean isLogged;
    /**
     * Receives activity results for the Facebook SDK; only initFbButton creates it, so it stays
     * null when the Facebook button is not built.
     */
    private CallbackManager callbackManager;

    public static final String ENCRYPTION_SALT = "PLACEHOLDER_SALT";

    /**
     * Returns a new fragment with an empty arguments bundle.
     */
    public static FragUser newInstance(String param1, String param2) {
        FragUser fragment = new FragUser();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Derives the login state from the stored token: an empty string means no session, so isLogged
     * becomes false and the logout overlay is hidden; any other value shows the overlay. It needs
     * logoutOverlay, so it can only run after onCreateView has bound the views.
     */
    private void checkIsLogged() {
        String token = UserAuth.getToken(getActivity().getApplicationContext());
        if (token.equals("")) {
            isLogged = false;
            logoutOverlay.setVisibility(View.GONE);
        }
        else {
            isLogged = true;
            logoutOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_user, container, false);
        // Each button forwards to a private handler. The two access code buttons share
        // clickAccessCode and differ only in the flag: false opens the form for new accounts, true
        // opens the form for logged-in users.
        buttonLogin = v.findViewById(R.id.button_login);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginClicked();
            }
        });
        buttonLogout = v.findViewById(R.id.button_logout);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutClicked();
            }
        });
        buttonPasswordReset = v.findViewById(R.id.button_password_reset);
        buttonPasswordReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPasswordReset();
            }
        });
        buttonRegister = v.findViewById(R.id.button_register);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickRegister();
            }
        });
        buttonAccessCode = v.findViewById(R.id.button_access_code);
        buttonAccessCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAccessCode(false);
            }
        });
        buttonAccessCodeLogged = v.findViewById(R.id.button_access_code_logged);
        buttonAccessCodeLogged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAccessCode(true);
            }
        });

        editEmail = v.findViewById(R.id.edit_email);
        editPassword = v.findViewById(R.id.edit_password);

        logoutOverlay = v.findViewById(R.id.logout_overlay);

        progressOverlay = v.findViewById(R.id.progress_overlay);

        // The Facebook button is only built when the feature flag is on and an app id is
        // configured. Otherwise callbackManager stays null.
        if (getResources().getBoolean(R.bool.user_facebook_enabled) && !getString(R.string.facebook_app_id).equals("")) {
            initFbButton(v, inflater, container);
        }

        // Feature flags from resources hide optional buttons; a hidden button keeps its listener
        // but, being GONE, receives no clicks.
        if (!getResources().getBoolean(R.bool.user_lost_password_enabled)) {
            buttonPasswordReset.setVisibility(View.GONE);
        }

        // One flag hides both access code buttons, so the logged-out and logged-in variants are
        // always enabled or disabled together.
        if (!getResources().getBoolean(R.bool.user_access_code_enabled)) {
            buttonAccessCode.setVisibility(View.GONE);
            buttonAccessCodeLogged.setVisibility(View.GONE);
        }

        if (!getResources().getBoolean(R.bool.user_register_enabled)) {
            buttonRegister.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * init facebook button
     * @param v
     * @param inflater
     * @param container
     */
    private void initFbButton(View v, LayoutInflater inflater, ViewGroup container) {
        // The Facebook layout is added to fb_button_holder before auth_button_fb is looked up,
        // because that button only exists in the view tree after addView.
        View fbButton = inflater.inflate(R.layout.fragment_user_fb_button, container, false);
        FrameLayout holder = v.findViewById(R.id.fb_button_holder);
        holder.addView(fbButton);

        callbackManager = CallbackManager.Factory.create();
        LoginButton fb = v.findViewById(R.id.auth_button_fb);
        fb.setReadPermissions(Arrays.asList("public_profile, email"));

        // The callback is registered on the shared LoginManager, and results reach it only when
        // onActivityResult forwards them to callbackManager. On success the Facebook token is
        // exchanged with the backend; a cancel does nothing and an error is only logged.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String token = loginResult.getAccessToken().getToken();

                        sendFbTokenToBackend(token);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("LoginActivity", "ERROR: " + exception.getMessage());
                    }
                });

        // Replaces the button's own click handling with facebookLogin, which starts the login from
        // this fragment so that the result comes back to this fragment's onActivityResult.
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookLogin();
            }
        });


    }

    /**
     * user logged in, reload the default storefront
     */
    public void userLoggedClose() {
        // Runs after each successful password or Facebook login. Push registration and the toast
        // use the application context, so they still run if the fragment has been detached by the
        // time the response arrives.
        registerFcm();
        // The storefront reloads only while this screen is still shown.
        if (getActivity() != null) {
            ((ActMain)getActivity()).loadDefaultStorefront();
        }
        Toast.makeText(App.getContext(), App.getContext().getString(R.string.user_you_are_logged_in), Toast.LENGTH_LONG).show();
    }


    /**
     * send facebook token from app to backend
     * @param fbToken
     */
    public void sendFbTokenToBackend(String fbToken) {
        // Exchanges a Facebook access token for a backend session with a PUT to SNRegistration,
        // sending the token in the X-FBTOKEN header.
        String url = getResources().getString(R.string.url_backend) + "SNRegistration";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-FBTOKEN", fbToken);

        LoginRequest jsObjRequest = new LoginRequest(url, Request.Method.PUT, headers,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        Log.e(TAG, "response GSON: " + response.jsonrpc + " " + response.id);
                        // A null result means the backend returned a JSON-RPC error; CommError
                        // turns its code into a message, which is shown as a toast, and the login
                        // state is left unchanged.
                        if (response.result == null) {
                            Log.e(TAG, "error" + response.error.code + " " + response.error.message);
                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();

                        }
                        else {
                            userLoggedClose();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures such as timeouts or HTTP errors arrive here, not in
                // onResponse.
                Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
            }
        });

        // The request runs asynchronously on the shared Downloader queue, so both callbacks arrive
        // later, possibly after the user has left this screen.
        Downloader.getInstance(getActivity()).add(jsObjRequest);
    }

    public void facebookLogin() {
        Log.e(TAG, "fb login");
        // Passing this fragment makes the SDK deliver the login result to this fragment's
        // onActivityResult, which hands it on to callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager is only set when initFbButton ran. With Facebook disabled this line
        // throws a NullPointerException for any activity result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views from onCreateView are bound by now, so the overlay can be set from the stored
        // token.
        checkIsLogged();

        // Read values from SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Prefills the email saved by the last loginClicked, or an empty string when none was
        // saved; the password field is not restored.
        editEmail.setText(prefs.getString("email", ""));
    }

    /**
     * Clears both sessions. The Facebook logout runs first and any exception it throws is
     * swallowed, so the local token is deleted in every case.
     */
    private void deleteToken() {
        try {
            LoginManager.getInstance().logOut();
        }
        catch (Exception e) {
            // facebook logout failure is ignored
        }
        UserAuth.deleteToken(getActivity().getApplicationContext());
    }

    private void loginClicked() {
        String email = editEmail.getText().toString();
        String password = editPassword.getText().toString();

        // Both fields must be non-empty. Otherwise only a toast is shown, no request is sent and
        // the progress overlay stays hidden.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_enter_email_and_password), Toast.LENGTH_LONG).show();
        }
        else {
            progressOverlay.setVisibility(View.VISIBLE);

            //encode password
            String encryptedPassword = UserPasswordEncryption.encryptPassword(getActivity(), password);

            // Save values in SharedPreferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("email", email);
            editor.putString("password", encryptedPassword);
            // commit() writes synchronously, so the email and encrypted password are saved before
            // doLogin queues its request; doLogin itself passes no credentials.
            editor.commit();


            doLogin();
        }
    }

    private void logoutClicked() {
        // Asks the backend to end the session with an authenticated GET to logout.
        String url = getResources().getString(R.string.url_backend) + "logout";
        ProtectedRequest jsObjRequest = new ProtectedRequest(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        Log.e(TAG, "logout response GSON: " + response.jsonrpc + " " + response.id);
                        // The local logout happens in two cases: when a result is returned, or
                        // when the error code is 801 (handled below). Any other error code keeps
                        // the token, so the user stays logged in and sees a toast.
                        if (response.result == null) {
                            Log.e(TAG, "error" + response.error.code + " " + response.error.message);
                            //unauthorized, id=801
                            if (response.error.code == 801) {
                                Log.e(TAG, "unauthorized, logout");
                                // The token must be deleted before checkIsLogged runs, because
                                // checkIsLogged reads the token and hides the overlay only once
                                // the token is gone.
                                deleteToken();
                                checkIsLogged();
                            }
                            else {
                                Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Log.e(TAG, "logout no error");
                            deleteToken();
                            checkIsLogged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures keep the token, so the overlay stays up and the user can try
                // logging out again.
                Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
            }
        });

        Downloader.getInstance(getActivity()).add(jsObjRequest);
    }


    private void doLogin() {

        // Posts to login without extra headers. The listener hides the progress overlay whichever
        // way the response turns out.
        String url = getResources().getString(R.string.url_backend) + "login";
        LoginRequest jsObjRequest = new LoginRequest(url, Request.Method.POST, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        Log.e(TAG, "response GSON: " + response.jsonrpc + " " + response.id);
                        if (response.result == null) {
                            Log.e(TAG, "error" + response.error.code + " " + response.error.message);

                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();

                        }
                        else {
                            userLoggedClose();
                        }

                        // Hidden after both outcomes, and the error listener below does the same,
                        // so the overlay is cleared whichever callback runs.
                        progressOverlay.setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                        progressOverlay.setVisibility(View.GONE);
                    }
                });

        Downloader.getInstance(getActivity()).add(jsObjRequest);
    }

    /**
     * Forwards a Uri to the host activity; it has no effect between onDetach and the next
     * onAttach.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnFragmentInteractionListener; attaching to any other activity
        // fails with a ClassCastException.
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void clickPasswordReset() {
        // Removing any fragment tagged dialog in the same transaction keeps at most one of these
        // dialogs open. addToBackStack lets Back undo the whole transaction and close the new
        // dialog, and show commits the transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = FragUserPasswordReset.newInstance();
        newFragment.show(ft, "dialog");
    }

    private void clickRegister() {
        // Uses the same single-dialog pattern as clickPasswordReset, here opening the registration
        // dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = FragUserRegistration.newInstance();
        newFragment.show(ft, "dialog");
    }

    private void clickAccessCode(boolean logged) {
        // Same single-dialog pattern. logged is true only when the call comes from
        // buttonAccessCodeLogged, and it selects FragUserAccessCodeLoggedIn instead of
        // FragUserAccessCode.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment;
        if (logged) {
            newFragment = FragUserAccessCodeLoggedIn.newInstance();
        }
        else {
            newFragment = FragUserAccessCode.newInstance();
        }
        newFragment.show(ft, "dialog");
    }


    /**
     * Reports the same screen name, User, to four analytics helpers.
     */
    private void sendScreenView() {
        FacebookAnalytics.sendEvent(getActivity(), "User");
        FirebaseAnalytics.sendScreen(getActivity(), "User");
        DotMetricsAnalytics.send(getActivity(), "User");
        AudienceAnalytics.send(getActivity(), "User");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen from the background reports another
        // view.
        sendScreenView();
    }

    /**
     * Called from userLoggedClose. When Fcm reports STATUS_ENABLED, the timestamp is reset and
     * appStart runs again; any other status leaves push state untouched.
     */
    private void registerFcm() {
        Fcm fcm = new Fcm(App.getContext());
        // push messages enabled, resend registration
        if (fcm.checkStatus() == Fcm.STATUS_ENABLED) {
            Log.e(TAG, "Fcm enabled, resend");
            fcm.resetTimestamp();
            fcm.appStart();
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called with the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);

    }
}
