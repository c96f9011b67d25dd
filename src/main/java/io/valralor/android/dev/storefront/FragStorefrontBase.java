/*
 * Loads the storefront's section list and keeps it in a field that subclasses draw from.
 * getSections first parses any cached JSON and then requests the same list from the backend. Both
 * paths go through parseSections, which stores the result in the shared sections field and calls
 * the abstract showSections only when its lastModified value differs from what is already shown. A
 * successful network result is written back to the cache, and a network failure offers a retry
 * snackbar that reruns the whole sequence. The class also builds the shared action bar menu and
 * tracks whether its right-hand menu button is shown.
 */
package io.valralor.android.dev.storefront;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.moments.Sections;
import io.valralor.android.dev.offline.OfflineWorker;
import io.valralor.android.dev.ui.ChromeCustomTab;
import io.valralor.android.dev.utils.AudienceAnalytics;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public abstract class FragStorefrontBase extends Fragment {
    private static final String TAG = "FragStorefrontBase";

    /**
     * Last parsed section list; null until the cache or the network delivers one, and read by
     * subclasses in showSections.
     */
    protected Sections sections;

    /**
     * Directory and file name of the cached menu JSON; deleteMenuCache removes this directory
     * beneath getFilesDir.
     */
    public static final String SAVE_DIR = "menu";
    public static final String SAVE_FILE = "menuList.json";
    private MenuItem rightMenuButton;
    /**
     * Starts true so the right menu button is hidden when the menu is created; the flag remembers
     * a disable call made before the menu item exists.
     */
    private boolean rightMenuDisabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are not called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    protected abstract void showSections();

    /**
     * Skipped when not attached, because the request needs the activity's application context and
     * resources. The cache is applied first so something can be shown at once; the network answer
     * then replaces it only if its lastModified differs.
     */
    protected void getSections() {
        if (getActivity() != null) {
            setFromCacheIfAvailable();
            getSectionsFromAPI();
        }
    }

    protected void setFromCacheIfAvailable() {
        // Null means nothing is cached, and the screen waits for the network result.
        String json = OfflineWorker.readStringFromCache(SAVE_DIR, SAVE_FILE);
        if (json != null) {
            JsonElement response = new Gson().fromJson(json, JsonElement.class);
            // offline is true so the JSON just read from the cache is not saved to it again.
            parseSections(response, true);
        }
    }

    /**
     * Builds a GET to the url_backend string followed by getMenuList?lang= and App.getLocale(),
     * and queues it; the result arrives later through the listeners below.
     */
    private void getSectionsFromAPI() {
        StringBuilder url = new StringBuilder();
        url.append(getResources().getString(R.string.url_backend));
        url.append("getMenuList");
        url.append("?lang=").append(App.getLocale());
        String urlStr = url.toString();

        ProtectedRequest<EntityJsonRpcResponse> request = new ProtectedRequest<>(
                urlStr,
                Request.Method.GET,
                null,
                null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        // A JSON-RPC reply with no result is treated as an error: its error code
                        // becomes a message in a long toast, and nothing is parsed or cached.
                        if (response.result == null) {
                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                        } else {
                            parseSections(response.result, false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a Volley failure any sections already shown from the cache stay on
                        // screen, and the user is offered a retry.
                        Log.e(TAG, "error DL menuList: " + CommError.volleyErrorToString(error));
                        retryDialog(CommError.volleyErrorToString(error));
                    }
                }
        );
        // Queued on the shared Downloader with the application context; the callbacks run later,
        // when the fragment's view may already be gone.
        Downloader.getInstance(getActivity().getApplicationContext()).add(request);
    }

    /**
     * Static, so it works with any Context and no fragment instance; after it runs, the next
     * getSections finds no cache and relies on the network.
     */
    public static void deleteMenuCache(Context context) {
        File dir = new File(context.getFilesDir(), SAVE_DIR);
        OfflineWorker.deleteRecursive(dir);
    }

    /**
     * Shared by the cache and network paths. A missing lastModified becomes "-", which still
     * displays the sections but keeps them out of the cache.
     */
    private void parseSections(JsonElement jsonElement, boolean offline) {
        Gson gson = new Gson();
        Sections sections = gson.fromJson(jsonElement, Sections.class);

        if (sections.lastModified == null) {
            sections.lastModified = "-";
        }

        // This prevents from Refreshing an already displayed menu ie. from Cache
        boolean isVersioned = ( this.sections != null && this.sections.lastModified != null );
        // Redraws when nothing has been shown yet or the version changed. For example, if the
        // cache gives "A" and the network then gives "A", there is no redraw and no save; if the
        // network gives "B", the sections are replaced, showSections runs and the JSON is saved.
        if ( !isVersioned || !sections.lastModified.equals(this.sections.lastModified) ) {
            this.sections = sections;

            if ( getActivity() != null ){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Stores the menu's webViewCss under the article_css key in the default shared
                // preferences; skipped when detached, while showSections below still runs.
                prefs.edit().putString("article_css", this.sections.webViewCss).apply();
            }

            showSections();
            // Only network results with a real lastModified are cached.
            if ( !offline && !this.sections.lastModified.equals("-") ) {
                OfflineWorker.saveStringToCache(SAVE_DIR, SAVE_FILE, jsonElement.toString());
            }
        }
    }

    /**
     * A null message falls back to the generic error string. The snackbar stays until dismissed or
     * until RETRY is tapped, which reruns getSections (cache, then network). Any exception while
     * building it, such as there being no view to anchor to, is only logged.
     */
    private void retryDialog( String message ) {
        try {
            if ( message == null ) {
                message = getString(R.string.error);
            }

            Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSections();
                }
            }).show();
        }catch (Exception e){
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.storefront_tabs, menu);

        if (!getContext().getResources().getBoolean(R.bool.actionbar_right_image)) {
            menu.findItem(R.id.action_right_image).setVisible(false);
        }

        if (!getContext().getResources().getBoolean(R.bool.actionbar_middle_image)) {
            menu.findItem(R.id.action_middle_image).setVisible(false);
        }

        // An empty custom-link string hides that button, so onOptionsItemSelected only sees it
        // when a URL is configured.
        if (getContext().getResources().getString(R.string.actionbar_right_icon_custom_link).equals("")) {
            menu.findItem(R.id.action_right_icon_custom_link).setVisible(false);
        }

        // The right menu item uses an action view, which does not deliver clicks to
        // onOptionsItemSelected by itself, so its clicks are forwarded to the activity's handler
        // together with the item.
        rightMenuButton = menu.findItem(R.id.action_right_menu);
        rightMenuButton.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onOptionsItemSelected(rightMenuButton);
            }
        });

        // Applies a disable call made before this menu existed to the newly inflated item.
        if (rightMenuDisabled) {
            disableRightMenu();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Can be called before the menu exists; the flag is kept, and only the visible item is changed
     * when rightMenuButton is set.
     */
    public void enableRightMenu() {
        rightMenuDisabled = false;
        if (rightMenuButton != null) {
            rightMenuButton.setVisible(true);
        }
    }

    public void disableRightMenu() {
        rightMenuDisabled = true;
        if (rightMenuButton != null) {
            rightMenuButton.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_prva_momcad_url:
                ActWebBrowser.start(getContext(), getResources().getString(R.string.prva_momcad_url));
                return true;

            case R.id.action_right_icon_custom_link:
                String url = getContext().getResources().getString(R.string.actionbar_right_icon_custom_link);
                // A failure to open the tab is logged, and the item still counts as handled.
                try {
                    ChromeCustomTab.openTab(getActivity(), url);
                } catch (Exception e) {
                    Log.e(TAG, "Error opening url - " + e.toString());
                }
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The same screen name is sent to both analytics services.
     */
    protected void logAnalytics( String name ) {
        FirebaseAnalytics.sendScreen(getActivity(), name);
        AudienceAnalytics.send(getActivity(), name);
    }

}
