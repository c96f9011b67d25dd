/*
 * Builds a floating action button whose menu entries come from a backend call. On attach it finds
 * the main button, the menu panel and the item holder, sends taps on the button and the panel to a
 * shared toggle, and then requests the item list. The response is parsed with Gson into click
 * handlers that open either an in-app reader page or a web browser. With exactly one item the main
 * button takes that item's icon and action; with several, one labelled row per item is inflated
 * into the holder and the button opens the panel. An empty list hides the whole control.
 */
package io.valralor.android.dev.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.FabButtonData;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

public class FabButtonOptions extends RelativeLayout implements View.OnClickListener{
    private FloatingActionButton fabButton;
    private View fabMenu;
    private ViewGroup fabItemsHolder;

    public FabButtonOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // All three children must already be inflated inside this layout by attach time; a missing
        // id leaves a null field and the listener calls below fail.
        this.fabMenu =  findViewById(R.id.fab_menu);
        this.fabButton = findViewById(R.id.fab_button);
        this.fabItemsHolder = findViewById(R.id.fab_items_holder);
        this.fabButton.setOnClickListener(this);
        this.fabMenu.setOnClickListener(this);

        // Runs on every attach, so re-attaching the view issues another request, whose items
        // replace those in the holder.
        loadMenu();
    }

    private void loadMenu(){
        // The URL is the backend base from resources plus the endpoint and the current app locale
        // as a query parameter, so item names come back in the user's language.
        String url = getResources().getString(R.string.url_backend) + "getFloatingButton?lang=" + App.getLocale();
        final ProtectedRequest<EntityJsonRpcResponse> request = new ProtectedRequest<EntityJsonRpcResponse>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        // A response with a null result is ignored and leaves the control's
                        // visibility unchanged.
                        if (response.result != null)
                            parseData(response.result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, so the menu keeps whatever items and
                        // visibility it had before.
                        Log.d("FabButtonOptions", "onErrorResponse: " + error.networkResponse);
                    }
                }
        );
        // Downloader queues the request, and one of the two listeners above runs when it
        // completes.
        Downloader.getInstance(getContext()).add(request);
    }


    private void parseData(JsonElement result){

        // The parsed object must carry a non-null items list, because its size is read straight
        // away.
        FabButtonData data = new Gson().fromJson(result, FabButtonData.class);
        final ArrayList<FabButtonData.FabItemData> buttons = data.items;
        final int size = buttons.size();

        // An empty list hides both this layout and the button, so no dead button stays on screen.
        if (size == 0){
            setVisibility(GONE);
            fabButton.setVisibility(GONE);
            return;
        }

        // Clearing first makes each response replace the earlier rows instead of adding to them.
        fabItemsHolder.removeAllViews();
        for (final FabButtonData.FabItemData fabData: buttons){

            OnClickListener fabClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isApp picks the destination and also the icon below: the reader activity for
                    // app items, the browser for links.
                    if (fabData.isApp()){
                        ActReaderWebPage.createInstance(getContext(), fabData.link);
                    }else {
                        ActWebBrowser.start(getContext(), fabData.link);
                    }
                    // Collapsing after launch restores the button and hides the panel, so the menu
                    // is closed on return.
                    close();
                }
            };

            Drawable icon = ContextCompat.getDrawable(getContext(), fabData.isApp() ? R.drawable.ic_fab_app_24dp : R.drawable.ic_fab_link_24dp);

            // With one item the button performs that item's action and its listener replaces the
            // toggle, so the panel never opens. With items [A, B], two rows are inflated and
            // tapping the button shows the panel.
            if (size == 1){
                fabButton.setImageDrawable(icon);
                fabButton.setOnClickListener(fabClickListener);
            }else{
                // The row is inflated with the holder as parent but not attached, so it gets the
                // holder's layout params and is then added explicitly.
                TextView customItem = (TextView) LayoutInflater.from(getContext()).inflate(R.layout._fab_button_item, fabItemsHolder, false);
                fabItemsHolder.addView(customItem);

                customItem.setOnClickListener(fabClickListener);
                customItem.setText(fabData.name);
                customItem.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
        }

        // Visibility is restored here because an earlier empty response may have hidden the
        // control.
        setVisibility(VISIBLE);
        fabButton.setVisibility(VISIBLE);
    }

    /**
     * The button and the panel act as two exclusive states: a visible button means the menu is
     * closed, so the button is hidden and the panel shown.
     */
    private void toggleVisibility(){
        if (fabButton.getVisibility() == VISIBLE){
            fabButton.setVisibility(GONE);
            fabMenu.setVisibility(VISIBLE);
        }else {
            close();
        }
    }

    private void close(){
        fabButton.setVisibility(VISIBLE);
        fabMenu.setVisibility(GONE);
    }

    /**
     * Both the main button and the panel background send taps here, so tapping the open panel
     * outside a row closes it.
     */
    @Override
    public void onClick(View v) {
        toggleVisibility();
    }
}
