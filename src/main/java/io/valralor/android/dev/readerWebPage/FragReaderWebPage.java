/*
 * Shows one article in a WebView. getInstance stores the article id in the arguments, and
 * onCreateView sets up the WebView and starts the getArticle request. The reply fills page, loads
 * its HTML, shows ads when asked and tells the Listener; when comments are allowed, a second
 * request fetches their count into commentCount. The host calls onFocus as the page gains or loses
 * focus, and the reply replays the last value. Font-size events from App.bus arrive only between
 * onResume and onPause.
 */
package io.valralor.android.dev.readerWebPage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import io.valralor.android.dev.App;
import io.valralor.android.dev.events.EventMySavedChanged;
import io.valralor.android.dev.fragWeb.CustomWebViewClient;
import io.valralor.android.dev.models.comments.EntityCommentCount;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.mySaved.EntityMySavedListItem;
import io.valralor.android.dev.models.readerWebPage.EntityReaderWebPage;
import io.valralor.android.dev.mySaved.DBMyArticles;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.dev.ui.MobileAdView;
import io.valralor.android.dev.utils.FONT_SIZE;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

/**
 * One article of the article reader, fetched from the backend's getArticle.
 */
public class FragReaderWebPage extends Fragment {
    /**
     * Key of the article id in the arguments, which the framework keeps across recreation, so
     * getPageId still works afterwards.
     */
    private static final String ARG_ID = "id";

    public interface Listener {
        void onPageLoaded(int pageId, EntityReaderWebPage page);

        void onCommentsUpdated(int pageId, int count);
    }

    /**
     * Null until a getArticle reply with a result arrives; it stays null on an error or a missing
     * page.
     */
    public EntityReaderWebPage page;
    private Listener listener;
    private WebView webView;
    /**
     * Last value given to onFocus, replayed once the article has loaded.
     */
    private boolean focused;
    /**
     * Null until the count request answers; onFocus reports it only once it is set.
     */
    private Integer commentCount;

    public static FragReaderWebPage getInstance(int articleId) {
        FragReaderWebPage fragment = new FragReaderWebPage();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getPageId() {
        return getArguments().getInt(ARG_ID);
    }

    /**
     * May come before the view exists; the article is then reported once it is loaded.
     */
    public void onFocus(boolean focused) {
        this.focused = focused;
        if (focused && page != null) {
            // Logged on each gain of focus, so returning to a page logs it again.
            FirebaseAnalytics.logArticle(App.getContext(), page.title);
        }
        // Reporting the kept count again lets the host show this page's count after another page
        // replaced it.
        if (focused && commentCount != null && listener != null) {
            listener.onCommentsUpdated(getPageId(), commentCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reader_web_page, container, false);
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(getActivity()));
        webView.setWebChromeClient(new CustomWebChromeClient(webView, (FrameLayout) view.findViewById(R.id.fullscreen)));
        // Starts with the activity's current font, and later changes come through the bus. The
        // host must be a CustomActivity or this cast fails.
        setFontSize(((CustomActivity) getActivity()).getSelectedFont());
        view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        loadArticle(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        App.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.bus.unregister(this);
    }

    @Subscribe
    public void setFontSize(FONT_SIZE size) {
        // The value is a percentage: 120, for example, enlarges text to 120%. onCreateView also
        // calls this directly.
        webView.getSettings().setTextZoom(size.getValue());
    }

    private void loadArticle(final View view) {
        // For article 501 this is the backend URL plus getArticle/501?, then the screen parameters
        // and &lang= with the app's locale.
        String url = getString(R.string.url_backend) + "getArticle/" + getPageId() + "?" + App.screenURLparams + "&lang=" + App.getLocale();
        Downloader.getInstance(getContext()).add(new ProtectedRequest<EntityJsonRpcResponse>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        // Once the fragment is detached, getString and the views would fail, so
                        // the reply is dropped after only the spinner is hidden.
                        if (!isAdded()) {
                            return;
                        }
                        // A null result means there is no such article: the user gets a toast,
                        // page stays null and the listener is not called.
                        if (response.result == null) {
                            Toast.makeText(App.getContext(), getString(R.string.page_not_found), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        page = new Gson().fromJson(response.result, EntityReaderWebPage.class);
                        webView.loadDataWithBaseURL(getString(R.string.base_url), page.html, "text/html", "UTF-8", null);
                        if (page.showAds) {
                            ((MobileAdView) view.findViewById(R.id.adMobileHolder)).load();
                        }
                        if (listener != null) {
                            listener.onPageLoaded(getPageId(), page);
                        }
                        if (page.canComment) {
                            loadCommentCount();
                        }
                        // Replays focus for analytics now that page is set. The comment count is
                        // still pending here and is reported by its own callback.
                        onFocus(focused);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                    }
                }));
    }

    /**
     * The count is kept, so the page reports it again when it gets the focus.
     */
    private void loadCommentCount() {
        // No error listener is given, so a failed count request leaves commentCount unset and
        // reports nothing.
        String url = getString(R.string.url_backend) + "getCommentsCount?article=" + getPageId();
        Downloader.getInstance(getContext()).add(new ProtectedRequest<EntityJsonRpcResponse>(url, Request.Method.GET, null, null,
                new Response.Listener<EntityJsonRpcResponse>() {
                    @Override
                    public void onResponse(EntityJsonRpcResponse response) {
                        // Reported to the listener whether or not the page has focus; the host
                        // decides what to show.
                        if (response.result != null) {
                            commentCount = new Gson().fromJson(response.result, EntityCommentCount.class).count;
                            if (listener != null) {
                                listener.onCommentsUpdated(getPageId(), commentCount);
                            }
                        }
                    }
                }, null));
    }

    /**
     * Saves the article to My saved, or removes it; true when it is saved now.
     */
    public boolean onMyIssuesClicked() {
        DBMyArticles db = DBMyArticles.getInstance(getContext());
        String id = String.valueOf(getPageId());
        // True when the article was not saved yet, so this click saves it; a second click finds it
        // and deletes it.
        boolean saved = db.getByID(id) == null;
        if (saved) {
            db.save(id, EntityMySavedListItem.TYPE_MOMENTS_ARTICLE, page.title, page.introImage);
        } else {
            db.deleteByID(id);
        }
        App.bus.post(new EventMySavedChanged());
        return saved;
    }
}
