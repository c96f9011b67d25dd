/*
 * Fetches the notification category list from the backend's getTeams endpoint and shows it, with
 * categories already saved in the repository marked as enabled. onCreate builds the repository,
 * downloader and adapter and starts the request immediately, so the response is handled
 * asynchronously. showItems later uses the recyclerView field that onCreateView assigns. Server
 * and network errors appear as toasts, while parsing errors are only logged. The host activity
 * must implement OnFragmentInteractionListener, or attaching throws.
 */
package io.valralor.android.dev.push.CustomPush;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.models.notificationCategories.EntitySelectedNotificationCategory;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FragCustomPushSelect extends Fragment {
    /**
     * Argument key under which newInstance stores the title that onCreate reads back.
     */
    private static final String ARG_TITLE = "param1";

    private static final String TAG = "FragCustomPushSelect";
    private String mTitle;

    private OnFragmentInteractionListener mListener;

    private Downloader downloader;

    private SelectedPushCategoriesRepository selectedItemsRepository;
    private ArrayList<EntitySelectedNotificationCategory> selectedItems;

    private RecyclerView recyclerView;
    private AdapterCustomPushCategories adapter;

    public FragCustomPushSelect() {
        // Required empty public constructor
    }

    /**
     * Stores the title in the fragment's arguments rather than a field, so onCreate can read it
     * again after the framework recreates the fragment.
     */
    public static FragCustomPushSelect newInstance(String title) {
        FragCustomPushSelect fragment = new FragCustomPushSelect();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            FirebaseAnalytics.sendScreen(getActivity(), mTitle);
        }

        selectedItemsRepository = new SelectedPushCategoriesRepository(getContext());
        downloader = Downloader.getInstance(getActivity());

        adapter = new AdapterCustomPushCategories(selectedItemsRepository);

        // The request starts before any view exists; its success callback eventually reaches
        // showItems, which touches recyclerView.
        loadItemsFromAPI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_custom_push_select, container, false);

        recyclerView = view.findViewById(R.id.notification_categories_list);

        // The title label is set and made visible only for a non-empty title; otherwise the
        // layout's own visibility for it is left unchanged.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView labelView = view.findViewById(R.id.txt_categories_title);
            labelView.setText(mTitle);
            labelView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //GET ITEMS FROM API

    private void loadItemsFromAPI() {

        // Endpoint URL is the backend base string plus "getTeams?lang=" and the app locale.
        String url = getResources().getString(R.string.url_backend) + "getTeams?lang=" + App.getLocale();

        ProtectedRequest<EntityJsonRpcResponse> request =
                new ProtectedRequest<>(url,
                        Request.Method.GET,
                        null,
                        null,

                        //success
                        new Response.Listener<EntityJsonRpcResponse>() {
                            @Override
                            public void onResponse(EntityJsonRpcResponse response) {

                                // A null result is treated as a server error, and the error code
                                // is turned into a toast message.
                                if (response.result == null) {
                                    Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                                } else {
                                    parseItemsFromAPI(response.result);
                                }
                            }
                        },

                        //failure
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                            }
                        }
                );
        // Initial timeout 7500 ms, 2 retries, backoff 1.5; Volley grows the timeout by timeout
        // times multiplier, so the attempts wait 7500, 18750 and 46875 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(7500, 2, 1.5f));
        this.downloader.add(request);
    }

    private void parseItemsFromAPI(JsonElement responseDataJson) {
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // EntityNotificationCategory objects rather than untyped maps.
            final Type type = new TypeToken<ArrayList<EntityNotificationCategory>>() {
            }.getType();

            ArrayList<EntityNotificationCategory> items = gson.fromJson(responseDataJson.toString(), type);

            // A null or empty list is never shown, and the adapter is never attached to the
            // RecyclerView.
            if (items != null && items.size() > 0) {
                //check if any of the items are selected
                markSelectedAndShowItems(items);
            }
        } catch (Exception e) {
            // Any parse exception is only logged, so the user sees an empty screen.
            Log.e(TAG, "json error: " + e.toString() + " " + e.getLocalizedMessage() + " " + e.getStackTrace().toString());
        }
    }

    /**
     * Enables each fetched item whose id equals a saved item's id. For example, fetched ids A, B,
     * C and saved id B leave only B enabled. Unmatched items are not reset, so they keep whatever
     * flag the JSON gave them.
     */
    private void markSelectedAndShowItems(ArrayList<EntityNotificationCategory> items) {

        ArrayList<EntitySelectedNotificationCategory> selectedItems = selectedItemsRepository.getAll();

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < selectedItems.size(); j++) {
                if (items.get(i).id.equals(selectedItems.get(j).id)) {
                    items.get(i).setEnabled(true);
                    // Stops scanning the saved items once a match is found, because one match is
                    // enough to enable the item.
                    break;
                }
            }
        }

        showItems(items);
    }

    private void showItems(ArrayList<EntityNotificationCategory> items) {
        // Layout manager and decoration are attached here rather than in onCreateView; each call
        // adds another decoration.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        final int padding = this.getResources().getDimensionPixelOffset(R.dimen.listDivider);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first row gets no top offset and every later row gets the listDivider
                // dimension, so space appears only between rows.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? 0 : padding;
            }
        });

        recyclerView.setAdapter(adapter);
        // The adapter is attached before setData, so notifyDataSetChanged reaches a RecyclerView
        // that is already bound to it.
        adapter.setData(items);
    }

}
