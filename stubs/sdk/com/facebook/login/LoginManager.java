// Stand-in for Facebook login (a sign-in service that can't be reached here): a login always
// succeeds with a new access token, handed back to the fragment as an activity result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent data = new Intent().putExtra("token", "fb-" + UUID.randomUUID());
        fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
    }

    public void logOut() {
    }
}
