/*
 * Keeps the user's login token and login type in the app's default SharedPreferences, so other
 * code can read them across launches. saveToken writes both values together. The getters return an
 * empty token and type 0 when nothing is stored, and deleteToken resets to exactly those defaults,
 * so a logged-out state and a never-logged-in state look the same.
 */
package io.valralor.android.dev.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserAuth {
    private static final String TAG = "UserAuth";

    private static final String TOKEN = "auth_token";
    private static final String TYPE = "auth_type";

    /**
     * Values stored under the type key; 0 stands for no login, as written by deleteToken and
     * returned by getType when nothing is stored.
     */
    public static final int TYPE_CLASSIC = 1;
    public static final int TYPE_FACEBOOK = 2;

    public static String getToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String token = prefs.getString(TOKEN, "");
        return token;
    }

    public static int getType(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int type = prefs.getInt(TYPE, 0);
        return type;
    }

    public static void saveToken(Context context, String token, int type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TOKEN, token);
        editor.putInt(TYPE, type);
        // commit() blocks until the values are written to disk and returns whether that worked;
        // this method does not look at the result.
        editor.commit();
    }

    public static void deleteToken(Context context) {
        saveToken(context, "", 0);
    }



}
