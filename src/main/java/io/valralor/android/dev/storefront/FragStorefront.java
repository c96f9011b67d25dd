/*
 * Shows the storefront issue list. It posts a getStorefront request, including any filter JSON
 * held by ActMain, caches the result per filter, and falls back to that cache on a network error.
 * The data is then parsed with Gson, issues outside the app version range are dropped, the rest
 * are bound to the list and the header image is loaded. Tapping a downloadable issue opens it in
 * the reader, otherwise FragIssueDetails is shown; a long press always shows details. A
 * multi-issue storefront also fetches filters, which control the filter menu item, and both
 * dialogs report back through onActivityResult, where RESULT_OK reloads the data.
 */
package io.valralor.android.dev.storefront;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.strorefront.EntityFilterItem;
import io.valralor.android.dev.models.strorefront.EntityStorefront;
import io.valralor.android.dev.models.strorefront.EntityStorefrontIssue;
import io.valralor.android.dev.offline.OfflineWorker;
import io.valralor.android.dev.reader.ActReader;
import io.valralor.android.dev.utils.AudienceAnalytics;
import io.valralor.android.dev.utils.FacebookAnalytics;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.utils.Strings;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FragStorefront extends Fragment
        implements AbsListView.OnItemClickListener, AbsListView.OnItemLongClickListener {

    private static final String TAG = "FragStorefront";
    private static final String CACHE_FOLDER = "SF";
    private ImageView imageStorefrontHeader;
    /**
     * URL of the last header image handed to Glide, so a refresh with the same src does not reload
     * the image.
     */
    private String previousStorefrontHeaderSrc = null;

    /**
     * Request codes given to the dialogs as target request codes; onActivityResult matches them
     * and reloads the storefront after RESULT_OK.
     */
    private static final int ISSUE_DETAILS_DIALOG_REQUEST_ID = 2174;
    private static final int FILTERS_DIALOG_REQUEST_ID = 2175;

    public static final int READER_REQUEST_ID = 2176;

    private OnFragmentInteractionListener listener;

    private EntityStorefront storefront;
    private AbsListView listView;
    private ListAdapter adapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeView;
    private MenuItem menuItemFilter;
    /**
     * Number of filters of type list from the last parse; it decides whether the filter menu item
     * is visible.
     */
    private int filtersCount;

    private Downloader downloader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Every request goes through the Downloader queue. The first load starts here in onCreate,
        // ahead of onCreateView, whose progressBar, swipeView and listView the response handlers
        // use.
        downloader = Downloader.getInstance(getActivity().getApplicationContext());

        loadStorefrontData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_storefront, container, false);

        progressBar = rootView.findViewById(R.id.progressBar);


        listView = rootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        // Long-press details are enabled only when the storefront_longpress flag is set; otherwise
        // only taps are handled.
        if(getResources().getBoolean(R.bool.storefront_longpress)) {
            listView.setOnItemLongClickListener(this);
        }

        swipeView = rootView.findViewById(R.id.swipe);
        swipeView.setColorScheme(R.color.primary, R.color.primary);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the refresh spinner running until one of the two callbacks in
                // loadStorefrontData turns it off.
                swipeView.setRefreshing(true);
                loadStorefrontData();
            }
        });

        imageStorefrontHeader = rootView.findViewById(R.id.storefrontHeader);
        imageStorefrontHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    try {

                        // A header of type open_issue opens the matching issue by UDID, and any
                        // other type with an href opens it in a viewer. Any exception, including
                        // one from a storefront that has not loaded yet, is caught and only
                        // logged.
                        if(storefront.storefrontHeader!=null) {
                            if(storefront.storefrontHeader.headerType.equals("open_issue")) {
                                openIssueByUDID(storefront.storefrontHeader.magazineIssueUDID);
                            } else if(storefront.storefrontHeader.href!=null){
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(storefront.storefrontHeader.href));
                                getActivity().startActivity(intent);
                            }
                        }
                    }catch (Exception e) {
                        Log.e(TAG, "Error on storefrontheader click: " + e.getMessage());
                    }
            }
        });

        return rootView;
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Backend method name appended to url_backend; it is protected so a subclass can request
     * another method and reuse the same parsing.
     */
    protected String getMethod() {
        return "getStorefront";
    }


    public void loadStorefrontData() {
        // The result has the form <url_backend>getStorefront?<screenURLparams>&lang=<locale>; the
        // filter travels as a POST parameter, not in the URL.
        String url = getResources().getString(R.string.url_backend) + getMethod();

        url += "?" + App.screenURLparams + "&lang=" + App.getLocale();

        Map<String, String> params = new HashMap<>();
        // A filter is sent only when the host is ActMain and it holds a non-null filterJSON;
        // otherwise the parameter map stays empty.
        if(getActivity() instanceof ActMain) {
            ActMain act = (ActMain) getActivity();
            if(act.filterJSON!=null) {
                params.put("filter", act.filterJSON);
            }
        }

        ProtectedRequest req = new ProtectedRequest<EntityJsonRpcResponse>(url, Request.Method.POST, null, params, new Response.Listener<EntityJsonRpcResponse>() {

            @Override
            public void onResponse(EntityJsonRpcResponse response) {
                hideProgressBar();
                swipeView.setRefreshing(false);
                // Only a non-null result is cached and parsed. The cached text is the JSON string
                // of that result, which readFromCache turns back into a JsonElement.
                if (response.result != null) {
                    saveToCache(response.result.toString());
                    parseStorefrontData(response.result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                Log.e(TAG, "response error: " + error.toString());

                swipeView.setRefreshing(false);

                // On any request error the last cached copy for the current filter is shown, if
                // offline saving is on and one exists.
                readFromCache();
            }
        });

        downloader.add(req);
    }


    /**
     * Builds a cache key per filter. Without a filter it is SF; with one it is SF_ plus the
     * base-36 hash of filterJSON. For example, "a" hashes to 97, which is "2p" in base 36, giving
     * SF_2p, and a negative hash keeps its minus sign.
     */
    private String getKey() {
        String key = CACHE_FOLDER;

        try {
            if (getActivity() instanceof ActMain) {
                ActMain act = (ActMain) getActivity();

                if (act.filterJSON != null) key = CACHE_FOLDER + "_" + Integer.toString(act.filterJSON.hashCode(), 36);
            }
        } catch (Exception e) {
            Log.e(TAG, "error getting storefront filter: " + e.toString());
        }
        return key;
    }

    private boolean readFromCache() {
        // Returns false when offline saving is off or nothing is cached under the current key; the
        // folder is always SF.
        if(!App.saveSupport) return false;

        String json = OfflineWorker.readStringFromCache(CACHE_FOLDER, getKey());

        if(json==null) return false;


        Log.e(TAG, "from cache");

        parseStorefrontData(new Gson().fromJson(json, JsonElement.class));

        return true;
    }

    private boolean saveToCache(String json) {
        if (!App.saveSupport) return false;

        OfflineWorker.saveStringToCache(CACHE_FOLDER, getKey(), json);
        return true;
    }


    private void preprocessIssues() {
        int versionMin = getResources().getInteger(R.integer.app_version_min);
        int versionMax = getResources().getInteger(R.integer.app_version_max);

        // Removes through the iterator so the list can shrink during the loop. Bounds are
        // inclusive: with min 3 and max 5, versions 3 to 5 stay and 6 is dropped.
        for(Iterator<EntityStorefrontIssue> it = storefront.issues.iterator(); it.hasNext();){
            EntityStorefrontIssue issue = it.next();

            if(issue.appVersion < versionMin || issue.appVersion > versionMax){
                it.remove();
            }
        }
    }

    private void setStorefrontHeader() {
        if(storefront.storefrontHeader != null) {

            try {

                // A null src leaves the current image in place, and Glide is skipped when
                // Strings.compare matches the new src to the one loaded last.
                if (storefront.storefrontHeader.src!=null && !Strings.compare(previousStorefrontHeaderSrc, storefront.storefrontHeader.src)) {
                    previousStorefrontHeaderSrc = storefront.storefrontHeader.src;

                    Glide.with(getActivity()).load(storefront.storefrontHeader.src).into(imageStorefrontHeader);
                }
            }catch (Exception e) {
                Log.e(TAG, "error storefront header " + e.toString());
            }
        }
    }


    private void parseStorefrontData(JsonElement jelement) {

        try {
            // Each successful parse replaces the storefront, filters its issues and builds a fresh
            // adapter; a parse failure leaves the previous list and header shown.
            storefront = new Gson().fromJson(jelement, EntityStorefront.class);
            if(storefront != null) {
                preprocessIssues();
                adapter = new AdapterStorefrontIssues(getActivity(), storefront.issues);
                listView.setAdapter(adapter);

                setStorefrontHeader();

                // On a multi-issue storefront hosted by ActMain, the activity is flagged and
                // filters are fetched again after every successful parse.
                if(storefront.multiIssue > 0) {
                    if(getActivity() instanceof ActMain) {
                        ((ActMain) getActivity()).multiIssue = true;
                        getFilters();
                    }
                }
            } else {
                Log.e(TAG, "storefront data IS NULL !");
            }

        } catch (Exception e) {
            Log.e(TAG, "parse error: " + e.toString());
        }
    }

    public void getFilters() {

        String url = getResources().getString(R.string.url_backend) + "getFilter?lang=" + App.getLocale();
        ProtectedRequest req = new ProtectedRequest<EntityJsonRpcResponse>(url, Request.Method.GET, null, null, new Response.Listener<EntityJsonRpcResponse>() {

            @Override
            public void onResponse(EntityJsonRpcResponse response) {

                // A null result is treated as a backend error, and its error code is turned into
                // toast text; network failures are only logged.
                if (response.result == null) {
                    Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                } else {
                    parseFilters(response.result);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "error message: " + CommError.volleyErrorToString(error));
            }
        });

        downloader.add(req);

    }


    private void parseFilters(JsonElement jelement) {
        try {

            // Reset before counting, so a failed or non-ActMain parse ends with the filter item
            // hidden.
            filtersCount = 0;

            if(getActivity() instanceof ActMain) {
                ActMain act = (ActMain) getActivity();
                act.filters = new Gson().fromJson(jelement, EntityFilterItem[].class);

                for (int i = 0; i < act.filters.length; i++) {
                    if (act.filters[i].type.equals("list")) filtersCount++;
                }
            }



            // menuItemFilter exists only after onCreateOptionsMenu. If filters arrive first, the
            // failure is caught below and onCreateOptionsMenu applies filtersCount itself.
            if(filtersCount > 0)
                menuItemFilter.setVisible(true);
            else
                menuItemFilter.setVisible(false);

        } catch (Exception e) {
            Log.e(TAG, "parse filters error: " + e.toString()  + " " + e.getLocalizedMessage() + " " + e.getStackTrace().toString());
        }
    }


    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = listView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes storefront.issues, the same version-filtered list that was handed
        // to the adapter.
        openIssue(storefront.issues.get(position));
    }

    /**
     * Scans every issue and opens each one whose UDID matches; when none match, nothing happens.
     */
    public void openIssueByUDID(int udid) {

        int cnt = storefront.issues.size();

        for(int i = 0; i < cnt; i++) {
            if(udid==storefront.issues.get(i).magazineIssueUDID) {
                openIssue(storefront.issues.get(i));
            }
        }
    }

    private void openIssue(EntityStorefrontIssue issue) {
        // Only downloadable issues go straight to the reader; the rest show the details dialog so
        // they can be previewed or bought.
        if(issue.canDownload){

            int modeSetting = App.getContext().getResources().getInteger(R.integer.storefront_item_style);

            String title = "";
            String issueNo = "";

            // Label order depends on the item type and the storefront style
            if(issue.isBook==1) {
                // Books pass the issue number and then the magazine title. Style 1 passes the
                // title and then the number, and other styles pass the retailer and then the
                // number.
                issueNo = issue.magazineIssueNumber;
                title = issue.magazineTitle;
            }  else if(modeSetting==1) {
                issueNo = issue.magazineTitle;
                title = issue.magazineIssueNumber;
            } else {
                issueNo = issue.retailer;
                title = issue.magazineIssueNumber;
            }

            ActReader.createInstanceForResult(getActivity(), issue.magazineIssueUDID, false, issueNo, title );
        } else {
            displayDetails(issue);
        }

    }

    private void displayDetails(EntityStorefrontIssue issue) {

        // Removes any details dialog already tagged "dialog" and adds the transaction to the back
        // stack, so Back closes the new dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment fragIssueDetails = FragIssueDetails.newInstance();
        // The target lets FragIssueDetails report a completed purchase back to onActivityResult
        // here under ISSUE_DETAILS_DIALOG_REQUEST_ID.
        fragIssueDetails.setTargetFragment(this, ISSUE_DETAILS_DIALOG_REQUEST_ID);

        // Keys must match those FragIssueDetails reads: id, title, issue, releaseDate, thumb,
        // price, currency, hasTeaser and canDownload.
        Bundle bundle=new Bundle();
        bundle.putString("title", issue.magazineIssueNumber + " " + issue.magazineTitle);
        bundle.putLong("id", issue.magazineIssueUDID);
        bundle.putString("title", issue.magazineTitle);
        bundle.putString("issue", issue.magazineIssueNumber);
        bundle.putString("releaseDate", issue.releaseDate);
        bundle.putString("thumb", issue.frontPageURL);
        bundle.putString("price", issue.price);
        bundle.putString("currency", issue.currency);
        bundle.putBoolean("hasTeaser", issue.hasTeaser);
        bundle.putBoolean("canDownload", issue.canDownload);
        fragIssueDetails.setArguments(bundle);

        fragIssueDetails.show(ft, "dialog");

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // A long press shows details even for downloadable issues. Returning true consumes the
        // press, so no click follows it.
        EntityStorefrontIssue issue = storefront.issues.get(position);
        displayDetails(issue);


        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both dialog codes do the same thing: reload only on RESULT_OK, while a cancel leaves the
        // list unchanged.
        if(requestCode == ISSUE_DETAILS_DIALOG_REQUEST_ID) {
            if(resultCode == Activity.RESULT_OK) {
                loadStorefrontData();
            }
        }

        if(requestCode == FILTERS_DIALOG_REQUEST_ID) {
            if(resultCode == Activity.RESULT_OK) {
                loadStorefrontData();
            }
        }
    }


    public interface OnFragmentInteractionListener {
        public void onStorefrontItemInteraction(String id);
    }

    public void onSelectedFilters() {
        Log.e(TAG, "SelectedFilters");
    }


    private void sendScreenView() {
        FacebookAnalytics.sendEvent(getActivity(), "Storefront");
        FirebaseAnalytics.sendScreen(getActivity(), "Storefront");
        AudienceAnalytics.send(getActivity(), "Storefront");
    }


    @Override
    public void onStart() {
        super.onStart();
        // The screen view is sent to Facebook, Firebase and audience analytics on every onStart,
        // including returns from the reader.
        sendScreenView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.storefront, menu);
        menuItemFilter = menu.findItem(R.id.action_filter);

        // Uses whatever filtersCount the latest parseFilters left, so the item is hidden until
        // list-type filters have been loaded.
        menuItemFilter.setVisible(filtersCount > 0);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item opens the dialog, and the call still falls through to the superclass
        // handler.
        if(item.getItemId() == R.id.action_filter) {
            openFilters();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Follows the same pattern as displayDetails under the tag "filters", with an empty Bundle.
     * Its result returns as FILTERS_DIALOG_REQUEST_ID, and any error is only logged.
     */
    private void openFilters() {
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("filters");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            DialogFragment filtersDialog = FragFiltersDialog.newInstance();
            filtersDialog.setTargetFragment(this, FILTERS_DIALOG_REQUEST_ID);

            Bundle bundle = new Bundle();
            filtersDialog.setArguments(bundle);

            filtersDialog.show(ft, "filters");

        } catch (Exception e) {
            Log.e(TAG, "error opening filters");

        }
    }
}
