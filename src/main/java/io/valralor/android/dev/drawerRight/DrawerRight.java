/*
 * Loads a category tree from the backend once, at construction, and shows the child items of one
 * category in a ListView. The constructor queues a GET request through Downloader; on success
 * parseItemsFromAPI fills drawerItems with Gson, empties the list through loadSection(null) and
 * calls onRightDrawerLoaded. After that, loadSection(id) finds the matching top-level category and
 * replaces the adapter contents with its items. Clicks pass the chosen DrawerItem to the listener.
 * A listener set after the response has arrived misses the load notice, and failures only show a
 * toast.
 */
package io.valralor.android.dev.drawerRight;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.drawerFromAPI.DrawerItem;
import io.valralor.android.dev.models.drawerFromAPI.DrawerItems;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

/**
 * Import pravého menu z API, parsování a zobrazení do listview
 */

public class DrawerRight {
    private static final String TAG = "DrawerRight";
    /**
     * Used to build the request URL from resources. The response handlers use App.getContext()
     * instead.
     */
    private Context context;
    private IDrawerRightEventListener mEventListener;
    private Downloader downloader;
    private ListView listView;
    private AdapterRightDrawer rightDrawerAdapter;
    /**
     * Stays null until the first successful parse. Until then findCategory finds nothing.
     */
    private DrawerItems drawerItems;

    public interface IDrawerRightEventListener {
        void onRightDrawerLoaded();

        void onRightDrawerItemSelected(final DrawerItem item);
    }

    public DrawerRight(Context context, final ListView listView) {
        this.context = context;
        this.listView = listView;

        downloader = Downloader.getInstance(context);
        // This only queues the request. Its handler later uses rightDrawerAdapter, which is
        // assigned just below.
        getAllItemsFromAPI();

        rightDrawerAdapter = new AdapterRightDrawer();
        this.listView.setAdapter(rightDrawerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
    }

    public void setEventListener(IDrawerRightEventListener listener) {
        // Not called by this class. It must be set before the response arrives, or
        // onRightDrawerLoaded is missed.
        mEventListener = listener;
    }

    /**
     * Načte položky do righ menu a vrátí jejich počet
     */
    public int loadSection(String categoryId) {
        try {
            //Menu do seznamu
            DrawerItem category = findCategory(categoryId);
            // An unknown id, or a call made before loading, empties the list instead of leaving
            // the old items.
            if (category == null) {
                rightDrawerAdapter.clear();
                rightDrawerAdapter.notifyDataSetChanged();

                return 0;
            }

            return showCategory(category);
        } catch (Exception e) {
            Log.e(TAG, "error loadSection: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Kliknutí na položku v seznamu
     */
    private void onListItemClick(int position) {
        if (mEventListener != null) {
            mEventListener.onRightDrawerItemSelected(rightDrawerAdapter.getItem(position));
        }

        // Clears any checked row, so the list never shows a lasting selection after the click has
        // been handed on.
        listView.clearChoices();
        //Refresher adapteru
        rightDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Načtení seznamu položek v pravém menu z API
     */
    private void getAllItemsFromAPI() {
        // Example: a backend string ending in "/api/" with locale "cs" gives
        // ".../api/getCategories?lang=cs".
        final String url = context.getResources().getString(R.string.url_backend) + "getCategories?lang=" + App.getLocale();

        ProtectedRequest<EntityJsonRpcResponse> request = new ProtectedRequest<>(
                url,
                Request.Method.GET,
                null,
                null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        // With no result, the error code from the JSON-RPC body is shown in a
                        // toast. Nothing is parsed and the listener is not told.
                        if (response.result == null) {
                            Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                        } else {
                            parseItemsFromAPI(response.result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                    }
                });

        // This is a 7500 ms first timeout with 2 retries at a 1.5 backoff. Volley raises the
        // timeout each time, 7500 then 18750 then 46875 ms, so there are at most three attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(
                7500,
                2,
                1.5f));

        downloader.add(request);
    }

    /**
     * Parsování odpovědi z API do třídy se seznamem kategorií
     *
     * @param result obsah result z json
     */
    private void parseItemsFromAPI(final JsonElement result) {
        try {
            drawerItems = new Gson().fromJson(result, DrawerItems.class);

            // Passing null matches no category with a non-null id, so the list starts empty until
            // a caller picks a section.
            loadSection(null);
            if (mEventListener != null) {
                mEventListener.onRightDrawerLoaded();
            }
        } catch (Exception e) {
            // A parse failure leaves drawerItems as it was and skips the listener call.
            Log.e(TAG, "json parse error: " + e.toString() + " " + e.getLocalizedMessage() + " " + e.getStackTrace().toString());
        }
    }

    /**
     * Vyhledání požadované kategorie podle jejího ID
     *
     * @param categoryId id hledané kategorie
     * @return třída obsahující požadovanou kategorii
     */
    private DrawerItem findCategory(final String categoryId) {
        if (drawerItems == null) return null;
        final int drawerItemsSize = drawerItems.items.size();
        // This is a linear scan of the top level only. The first matching id wins, and nested
        // items are not searched.
        for (int i = 0; i < drawerItemsSize; i++) {
            final DrawerItem item = drawerItems.items.get(i);
            if (item.categoryId.equals(categoryId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Zobrazení kategorie v menu
     *
     * @param category požadovaná kategorie
     * @return počet položek v kategorii
     */
    private int showCategory(final DrawerItem category) {
        // Clearing first is required because set appends with addAll. Without it, the old items
        // would stay in front of the new ones.
        rightDrawerAdapter.clear();
        rightDrawerAdapter.set(category.items);
        rightDrawerAdapter.notifyDataSetChanged();
        // Returns the count of the new items, for example 5 children gives 5.
        return category.items.size();
    }
}
