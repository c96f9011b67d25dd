/*
 * Handles calls that the storefront page makes from JavaScript and turns them into app actions. It
 * can store the page's filter on ActMain and post EventStorefront, or open URLs and share text. It
 * also toggles a saved article through DBMyArticles and the backend, opens readers and sections,
 * and handles buying through a PayPal cart page or a fixed URL. The context from JSInterfaceBase
 * must be an Activity, and filter needs an ActMain host, because these methods cast it.
 */
package io.valralor.android.dev.storefront;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.App;
import io.valralor.android.dev.JSInterfaceBase;
import io.valralor.android.dev.events.EventMySavedChanged;
import io.valralor.android.dev.events.EventStorefront;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.readerWebPage.EntityReaderWebPage;
import io.valralor.android.dev.mySaved.DBMyArticles;
import io.valralor.android.dev.reader.ActReader;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.section.ActSection;
import io.valralor.android.dev.section.FragSectionTab;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.dev.utils.IntentUtil;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

public class JSInterfaceStorefront extends JSInterfaceBase {

    private static final String TAG = "JSInterfaceStorefront";

    /**
     * The context is passed to JSInterfaceBase, and every method here reads it from there.
     */
    public JSInterfaceStorefront(Context c) {
        super(c);
    }

    @JavascriptInterface
    public void selectCategory(String categoryId){

    }

    @JavascriptInterface
    public void filter(String filterJSON){
        // The hosting activity must be ActMain for this cast to succeed.
        ActMain activity = (ActMain) context;
        // An empty string clears the filter to null, so the next storefront load posts no filter;
        // any other string is stored as given.
        if(filterJSON.equals("")){
            activity.filterJSON = null;
        }else{
            activity.filterJSON = filterJSON;
        }
        // Posted after the field is set, so any subscriber that reads filterJSON sees the new
        // value.
        App.bus.post(new EventStorefront());
    }

    @JavascriptInterface
    public void url(String url) {
        // The URL is passed to ACTION_VIEW unchecked; if no app can handle it, the user gets a
        // toast.
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Error opening URL!", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void share(String message) {
        // The page's message is passed as the shared web page text, with null as the third
        // argument.
        IntentUtil.shareWebPage(context, message, null);
    }

    /**
     * Toggles a saved article: if it is already stored it is removed, otherwise its details are
     * fetched and saved. The change event is posted once the database has changed.
     */
    @JavascriptInterface
    public void favorite(final String id) {
        // Whether the id is already stored decides the direction: delete right away, or fetch and
        // then save.
        if(DBMyArticles.getInstance(context).getByID(id) != null){
            DBMyArticles.getInstance(context).deleteByID(id);
            App.bus.post(new EventMySavedChanged());
        }else {
            String url = context.getResources().getString(R.string.url_backend) + "getArticle";
            // The request URL is url_backend + "getArticle/" + id + "?" + screen params + "&lang="
            // + locale.
            url = url + "/" + id;
            String params = "?" + App.screenURLparams + "&lang=" + App.getLocale();
            url = url + params;

            ProtectedRequest<EntityJsonRpcResponse> request = new ProtectedRequest<EntityJsonRpcResponse>(
                    url,
                    Request.Method.GET,
                    null,
                    null,
                    new Response.Listener<EntityJsonRpcResponse>() {
                        @Override
                        public void onResponse(EntityJsonRpcResponse response) {
                            if (response.result != null) {
                                // With a null result or a null mapped entity, nothing is saved, no
                                // event is posted and no toast appears.
                                EntityReaderWebPage entity = new Gson().fromJson(response.result, EntityReaderWebPage.class);
                                if (entity != null) {
                                    // The row is saved from the title and intro image in the
                                    // response, then the change event and the confirmation toast
                                    // follow.
                                    DBMyArticles.getInstance(context).save(id, 2, entity.title, entity.introImage);
                                    App.bus.post(new EventMySavedChanged());
                                    Toast.makeText(context, context.getResources().getString(R.string.saved_articles_on_save), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "response error: " + error.toString());
                            // The error text comes from CommError so the user sees a readable
                            // message.
                            Toast.makeText(context, CommError.volleyErrorToString(error), Toast.LENGTH_SHORT).show();
                        }
                    });
            Downloader.getInstance(context).add(request);

        }
    }

    private void loadInterstitial() {
        // The context is cast to Activity, so the interface has to be built with one.
        App.showDfpInterstitial((Activity) context);
    }

    @JavascriptInterface
    public void openIssue(long id, boolean needSecurityCheck, String name, String authorName) {
        // The interstitial is requested first and the reader is started right after, without
        // waiting.
        loadInterstitial();
        ActReader.createInstance(context, id, needSecurityCheck, name, authorName);
    }

    @JavascriptInterface
    public void openFreeIssue(long id, String name, String authorName) {
        loadInterstitial();
        ActReader.createInstanceFree(context, id, name, authorName);
    }

    @JavascriptInterface
    public void buy(long id) {
        // The paypal resource flag picks the purchase path; the url_buy path opens one fixed URL
        // that does not contain the issue id.
        if(context.getResources().getBoolean(R.bool.paypal)){
            openBuyPayPal(id);
        }else{
            String url = context.getString(R.string.url_buy);
            if (!url.equals("")) {
                openBuyUrl(url);
            } else {
                Log.e(TAG, "buy - no url " + id);
            }
        }
    }

    private void openBuyUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        try {
            ((Activity) context).startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Error opening URL!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no token the user is sent to log in, in a way that depends on the hosting activity.
     * Otherwise the cart page opens with id, lang and token in its query, and the result comes
     * back under FragSectionTab.BUY_REQUEST_ID.
     */
    private void openBuyPayPal(long id) {
        String authToken = UserAuth.getToken(context);
        // An empty token means no user is logged in.
        if(authToken.equals("")){
            Toast.makeText(context, context.getResources().getString(R.string.login_to_buy), Toast.LENGTH_LONG).show();

            // ActMain switches to its user fragment, and ActSection closes itself; any other host
            // only logs.
            if (context instanceof ActMain) {
                ((ActMain) context).loadUserFragment();
            }else if(context instanceof ActSection){
                ((ActSection)context).closeActivityNotLoggedIn();
            }else{
                Log.e(TAG, "do nothing - unknown activity");
            }
        }else {
            String url = context.getResources().getString(R.string.url_root) + "site/cart";
            url += "?id=" + id;
            url += "&lang=" + App.getLocale();
            // For example, id 42 gives url_root + "site/cart?id=42&lang=<locale>&token=<token>".
            url += "&token=" + authToken;

            Activity activity = (Activity) context;
            Intent intent = new Intent(activity, ActWebBrowser.class);
            intent.putExtra("url", url);
            // The purchase result comes back to the hosting activity's onActivityResult with
            // BUY_REQUEST_ID.
            activity.startActivityForResult(intent, FragSectionTab.BUY_REQUEST_ID);
        }
    }

    @JavascriptInterface
    public void openWebPage(String id) {
        loadInterstitial();
        onOpenReaderWebPage(id);
    }

    /**
     * Protected so that a subclass can change where a web page opens; openWebPage calls it after
     * the interstitial.
     */
    protected void onOpenReaderWebPage(String id) {
        ActReaderWebPage.createInstance(context, id);
    }

    @JavascriptInterface
    public void openSection(String id) {
        // Unlike issues and web pages, sections open without an interstitial.
        ActSection.createInstance(context, id);
    }

    @JavascriptInterface
    public void ok() {
        Log.e(TAG, "OK clicked");
        Toast.makeText(context, "OK clicked", Toast.LENGTH_SHORT).show();
    }

}
