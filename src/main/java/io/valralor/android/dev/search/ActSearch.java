/*
 * Runs a keyword search from a text field against the backend and lists the matches. The search
 * button and the keyboard's search action both call loadSearch, which clears old results, POSTs
 * the query and, on success, passes the JSON result to parseSearchResults. That method maps it to
 * EntitySearch, rewrites each item's date through formatTime, and calls displaySearchResults,
 * which builds a new AdapterSearch. The items list is shared by reference with that adapter, so
 * clearResults empties the visible list in place. The progress bar shows while a request is
 * pending and is hidden by the error callbacks or by displaySearchResults.
 */
package io.valralor.android.dev.search;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.search.EntitySearch;
import io.valralor.android.dev.models.search.EntitySearchItem;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.dev.utils.AudienceAnalytics;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ActSearch extends CustomActivity {

    private static final String TAG = "ActSearch";

    private EditText searchEdit;
    private RecyclerView recyclerView;

    private View searchNoResultsView;
    /**
     * Current result list. It is null before any search completes or when the server sent no
     * result list, and the same reference is handed to AdapterSearch.
     */
    private ArrayList<EntitySearchItem> items;
    private AdapterSearch adapterSearch;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        // The title is hidden unless the header_app_name resource flag is true.
        if(!getResources().getBoolean(R.bool.header_app_name))
            actionBar.setDisplayShowTitleEnabled(false);

        setupLogo();

        progressBar = findViewById(R.id.progressBar);

        searchNoResultsView = findViewById(R.id.search_no_results);

        searchEdit = findViewById(R.id.search_edit);
        View searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSearch();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action runs a query. Returning false for other actions
                // leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadSearch();
                    return true;
                }
                return false;
            }
        });

        recyclerView = findViewById(R.id.search_list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        AudienceAnalytics.send(this, "Search");
    }

    /**
     * The list is cleared in place and the adapter is notified, because the adapter holds this
     * same list. Whenever items is non-null, adapterSearch was created in the same parse pass, so
     * the guard on items is enough.
     */
    private void clearResults(){
        if(items != null){
            items.clear();
            adapterSearch.notifyDataSetChanged();
        }
    }

    private void loadSearch(){
        String search = searchEdit.getText().toString();

        // An empty field only clears the list and sends nothing. The text is not trimmed, so a
        // query of only spaces is still sent.
        if(search.equals("")){
            clearResults();
            return;
        }

        // Old results are removed before the request so they are not shown while the new query is
        // pending.
        clearResults();

        // The URL is the backend base plus "getHomepage", then "?", the screen parameters and
        // "&lang=" with the locale. The query itself goes only in the POST body, so typing "rain"
        // sends {search=rain}.
        String url = getResources().getString(R.string.url_backend) + "getHomepage";

        String params = App.screenURLparams + "&lang=" + App.getLocale();

        url = url + "?" + params;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("search",search);

        progressBar.setVisibility(View.VISIBLE);

        ProtectedRequest protectedReq = new ProtectedRequest<EntityJsonRpcResponse>(url, Request.Method.POST, null, parameters, new Response.Listener<EntityJsonRpcResponse>() {
            @Override
            public void onResponse(EntityJsonRpcResponse response) {
                // A null result means the server reported an error, whose code CommError turns
                // into a message. The progress bar is hidden here because displaySearchResults is
                // not reached on this path.
                if(response.result == null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                }
                else{
                    parseSearchResults(response.result);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP failures reach this listener instead of onResponse.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
            }
        });
        Downloader.getInstance(this).add(protectedReq);
    }

    /**
     * Any exception while mapping or formatting is logged and closes the activity, so malformed
     * data never reaches the list.
     */
    private void parseSearchResults(JsonElement result){
        try{
            Gson gson = new Gson();
            EntitySearch search = gson.fromJson(result, EntitySearch.class);

            // A missing result list makes items null, which shows the no-results view and gives
            // the adapter a count of 0.
            if(search.result == null){
                Log.e(TAG,"json no results");
                items = null;
            }
            else{
                items = search.result;
                formatTime();
            }
            displaySearchResults();
        }
        catch(Exception e){
            Log.e(TAG,"json error: "+e.toString()+" "+e.getLocalizedMessage()+" "+e.getStackTrace().toString());
            finish();
        }
    }

    private void formatTime() {
        // Input dates are parsed as date 'T' time followed by a time zone. A value that fails to
        // parse keeps its raw text, and only the stack trace is printed. A null articleDate throws
        // NullPointerException, which this loop does not catch, so it reaches the handler in
        // parseSearchResults.
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.time_date_format_shorter));
        for(int i = 0; i < items.size(); i++) {
            try {
                Date formattedDate = sdfInput.parse(items.get(i).articleDate);
                // The field is overwritten in place, so from here on the item holds display text
                // rather than the server timestamp.
                items.get(i).articleDate = sdf.format(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void displaySearchResults() {
        progressBar.setVisibility(View.GONE);
        // The no-results view shows both for a null list and for an empty one.
        if(items != null && items.size() != 0)searchNoResultsView.setVisibility(View.GONE);
        else searchNoResultsView.setVisibility(View.VISIBLE);
        // A fresh adapter is built for each result set and shares the items list, which
        // clearResults later empties.
        adapterSearch = new AdapterSearch(this, items);
        recyclerView.setAdapter(adapterSearch);
    }



}
