/*
 * Manages FCM push registration and keeps the backend informed of the device token. The status (-1
 * not initialised, 0 disabled, 1 enabled), the last send timestamp and the token are kept in
 * default shared preferences. appStart and register both check Google Play Services first;
 * registerInBackground then fetches the token on a worker thread, and sendRegIdToBackend posts it
 * through the Downloader queue. Only a successful backend response writes status, timestamp and
 * token, so a failed send leaves the stored state unchanged and a later appStart retries.
 * unregister marks the status disabled first and then asks the backend to drop the saved token.
 */
package io.valralor.android.dev.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.HashMap;

public class Fcm {

	private static final String TAG = "Fcm";

	// the token is sent to the backend again when the last registration is older than this (seconds)
	private static final long SEND_TOKEN_TO_BACKEND_AFTER = 604800;	// one week

	private Context context;
	private Downloader downloader;
	private SharedPreferences sharedPref;
	
	/**
	 * These are stored under pref_gcm_status, and -1 is also the default that checkStatus returns
	 * when nothing has been stored yet.
	 */
	public static final int STATUS_NO_INIT = -1;
	public static final int STATUS_DISABLED = 0;
	public static final int STATUS_ENABLED = 1;



	public Fcm(Context context) {
		this.context = context;
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		downloader = Downloader.getInstance(context);
	}

	/**
	 * Any exception is logged and swallowed, so a registration problem cannot break app start-up.
	 */
	public void appStart() {
		try {
			initFcmOrRefreshToken();
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.toString());
		}
	}

	public void register() {
		try {
			registerUserClicked();
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.toString());
		}
	}

	public void unregister() {
		// commit writes synchronously, so the disabled status is persisted before the unregister
		// request is queued, and later calls to appStart return early.
		sharedPref.edit().putInt(context.getString(R.string.pref_gcm_status), STATUS_DISABLED).commit();
		// Uses the token saved by the last successful send rather than asking Firebase again.
		unregisterIdFromBackend(readSavedRegId(context));
	}

	/**
	 * Initializes the FCM token. Tries to refresh it if the previous registration
	 * was too long ago.
	 *
	 * 0 = disabled
	 * 1 = enabled
	 * -1 = no status, try to init
	 */
	private boolean initFcmOrRefreshToken() {

		int status = checkStatus();
		if (status == STATUS_DISABLED) return true;	// nothing to do
		
		int gapiStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Both the unsupported case and the user-recoverable case return false; only the
		// unsupported case is logged, and nothing is shown to the user.
		if (gapiStatus != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(gapiStatus)) {
				Log.e(TAG, "device not supported");
			}
			return false;
		}
		
		if (status == STATUS_NO_INIT) {

			// first app start
			registerInBackground();

			// This runs right after the token fetch is started, not after it finishes, so the
			// topic subscriptions and preference flags are set even if the send later fails.
			registerToTopicsOnFirstStart();
			enableLiveNotificationsSwitch();

		} else if (status == STATUS_ENABLED) {

			// check last date
			long registrationTimestamp = sharedPref.getLong(context.getString(R.string.pref_gcm_timestamp), 0);
			// Example: a saved timestamp of 1000 and a current time of 605801 give 604801 >
			// 604800, so the token is resent; a stored 0 from a missing value or from
			// resetTimestamp also triggers a resend.
			long now = System.currentTimeMillis() / 1000L;
			if (now - registrationTimestamp > SEND_TOKEN_TO_BACKEND_AFTER) {
				registerInBackground();
			}
		}

		return true;
	}

	private void enableLiveNotificationsSwitch() {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(context.getString(R.string.pref_live_notification), true);
		editor.commit();
	}

	/**
	 * Sets the news and topic preference flags and subscribes to both topics, so the stored
	 * switches match the subscriptions that were requested.
	 */
	private void registerToTopicsOnFirstStart() {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(context.getString(R.string.pref_news_notification), true);
		editor.putBoolean(context.getString(R.string.pref_notification_topics), true);
		editor.commit();

		FcmTopicSubscriber.subscribeToNews();
		FcmTopicSubscriber.subscribeToBreakingNews();
	}

	/**
	 * Registers for FCM on user request.
	 */
	private boolean registerUserClicked() {

		// check device has required Google Play Services
		int gapiStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Unlike initFcmOrRefreshToken, this ignores the stored status, so a disabled user can
		// re-enable push; the status becomes enabled only once the backend accepts the token.
		if (gapiStatus != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(gapiStatus)) {
				Log.e(TAG, "device not supported");
			}
			return false;
		}

		registerInBackground();

		return true;
	}

	public int checkStatus() {
		return sharedPref.getInt(context.getString(R.string.pref_gcm_status), STATUS_NO_INIT);
	}

	private String readSavedRegId(Context context) {
		String regid = sharedPref.getString(context.getString(R.string.pref_gcm_regid), "");

		// The empty default is turned into null, so callers see a single value meaning "no token".
		if (regid.equals("")) return null;

		return regid;
	}

	public static String getFirebaseToken() {
		return FirebaseInstanceId.getInstance().getToken();
	}

	private void registerInBackground() {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... arg0) {
				String regid;
				try {

					regid = getFirebaseToken();
                    // A null token stops the task quietly; nothing is stored, so the next start
                    // sees the old status and tries again.
                    if (regid == null) {
                        Log.e(TAG, "FCM token is null!");
                        return null;
                    }
					
					sendRegIdToBackend(regid);

				} catch (Exception ex) {
					Log.e(TAG, "Error registering:" + ex.getMessage());
				}
				return null;
			}
		}.execute(null, null, null);
	}
	
	private void sendRegIdToBackend(final String token) {

		// The query string carries client=fcm and the lang taken from App.getLocale(), while the
		// token itself goes in the POST body.
		String apiUrl = context.getString(R.string.url_backend) + "setPushNotificationToken?client=fcm";

		String apiUrlWithParams = apiUrl + "&lang=" + App.getLocale();

		// set POST parameters
		HashMap<String, String> postParams = new HashMap<>();
		postParams.put("token", token);

		// create new ProtectedRequest
		ProtectedRequest request = new ProtectedRequest<>(apiUrlWithParams, Request.Method.POST, null, postParams,
				new Response.Listener<EntityJsonRpcResponse>(){
					@Override
					public void onResponse(EntityJsonRpcResponse response) {
						// no result means the backend returned an error
						if (response.result == null) {
							Toast.makeText(context, CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
							return;
						}
						
						// Seconds since the epoch, the same unit that SEND_TOKEN_TO_BACKEND_AFTER
						// uses.
						long registerTimestamp = System.currentTimeMillis() / 1000L;
						// All three values go into one commit, so status, timestamp and token are
						// written together.
						sharedPref.edit()
								.putInt(context.getString(R.string.pref_gcm_status), STATUS_ENABLED)
								.putLong(context.getString(R.string.pref_gcm_timestamp), registerTimestamp)
								.putString(context.getString(R.string.pref_gcm_regid), token)
								.commit();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or HTTP failure only a Toast is shown, and no preference
						// changes.
						Toast.makeText(context, CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
					}
		});

		// add request to Downloader
		downloader.add(request);
	}

	private void unregisterIdFromBackend(String regid) {

		String apiUrl = context.getString(R.string.url_backend) + "unsetPushNotificationToken";

		// set POST parameters
		HashMap<String, String> postParams = new HashMap<>();
		postParams.put("token", regid);

		// create new ProtectedRequest
		ProtectedRequest request = new ProtectedRequest<>(apiUrl, Request.Method.POST, null, postParams,
				new Response.Listener<EntityJsonRpcResponse>(){
					@Override
					public void onResponse(EntityJsonRpcResponse response) {
						// no result means the backend returned an error
						if (response.result == null) {
							Toast.makeText(context, CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
			}
		});

		// add request to Downloader
		downloader.add(request);
	}

	/**
	 * A timestamp of 0 makes the next appStart with enabled status resend the token, because the
	 * current time minus 0 exceeds the one-week gap.
	 */
	public void resetTimestamp() {
		sharedPref.edit()
				.putLong(context.getString(R.string.pref_gcm_timestamp), 0)
				.commit();
	}

}
