/*
 * Shows one catalog issue as a swipeable pager of pages with a side table of contents, loading the
 * issue JSON from the backend or, when that request fails, from the offline cache. onCreate reads
 * the id and flags from the saved state or the launch intent, may ask for a coupon, and then calls
 * loadIssueData, whose response goes to parseIssueData. That method fills the page adapter, the
 * contents list and the menu, restores the reading position and starts createToc. The menu items
 * are captured in onPrepareOptionsMenu and shared with setMenuVisibility, checkOffline and
 * deleteOfflineCache, so their visibility can only change once the menu has been prepared. The
 * reading position is written to the "reader" preferences on pause and read back after each load;
 * size and color choices are stored there too and end the activity with a restart result.
 */
package io.valralor.android.dev.reader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.squareup.otto.Subscribe;

import io.valralor.android.dev.App;
import io.valralor.android.dev.comments.ActComments;
import io.valralor.android.dev.events.EventLeftMenuOpen;
import io.valralor.android.dev.events.EventMySavedChanged;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.models.reader.EntityIssue;
import io.valralor.android.dev.offline.OfflineIndex;
import io.valralor.android.dev.offline.OfflineService;
import io.valralor.android.dev.offline.OfflineWorker;
import io.valralor.android.dev.storefront.FragStorefront;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.dev.ui.FragDialogBlockHTML;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.dev.utils.AudienceAnalytics;
import io.valralor.android.dev.utils.DotMetricsAnalytics;
import io.valralor.android.dev.utils.FacebookAnalytics;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Connectivity;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.dev.workers.TokenRequest;
import io.valralor.android.mwDev.R;

import java.io.File;
import java.util.HashMap;

public class ActReader extends CustomActivity implements FragReaderPage.OnFragmentInteractionListener {

    private static final String TAG = "ActReader";
    private static final String GET_ISSUE_METHOD = "getIssue";
    private static final String GET_PREVIEW_METHOD = "getTeaserIssue";
    /**
     * File name of the cached issue JSON inside the per-issue offline directory; loadOffline reads
     * it and checkOffline tests whether it exists.
     */
    public static final String OFFLINE_FILENAME_JSON_ISSUE = "data";
    /**
     * Cap the page listener grows the offscreen limit to for fixed-layout issues, one step per
     * selected page; the next constant is the same cap for reflow issues.
     */
    private static final int CACHE_PAGE_LIMIT = 5;
    private static final int REFLOW_CACHE_PAGE_LIMIT = 2;

    /**
     * Parsed issue; null until parseIssueData succeeds, which is why menu preparation and option
     * handling check it first.
     */
    public EntityIssue issue;
    private ListAdapter contentAdapter;

    private AdapterReaderPages pageAdapter = null;
    private ViewPager pager = null;
    private boolean preview;
    public String color = "white";

    private LinearLayout contentHolder;
    private AbsListView contentListView;
    private ActionBar actionBar;
    private Downloader downloader;

    private MenuItem menuItemContents;
    private MenuItem menuItemSize;
    private MenuItem menuDownload;
    private MenuItem menuDelete;

    private int previousSelectedArticle;
    private String title;
    private String subtitle;
    /**
     * Issue id; -1 until read from the saved state or intent extras. It is also part of the
     * saved-position key and the offline directory name.
     */
    public long catalogID;
    /**
     * Copied from the issue; a nonzero value selects the smaller offscreen page cap.
     */
    public int isReflow;
    public boolean free;
    /**
     * Pager index restored from a saved state, or -1 when none was saved; parseIssueData jumps to
     * it before applying the stored reading position.
     */
    private int savedPage;

    private SharedPreferences sharedPref;
    public static final String PREFERENCES_READER = "reader";
    /**
     * Total shown in the subtitle: the issue's numberOfPages when positive, otherwise the count of
     * loaded pages.
     */
    public int pagesCnt;
    public int isBook;

    /**
     * Starts the reader with the extras onCreate reads back; free is not set, so onCreate reads it
     * as false.
     */
    public static void createInstance(Context c, Long id, boolean preview, String title, String subtitle) {
        Intent intent = new Intent(c, ActReader.class);
        intent.putExtra("id", id);
        intent.putExtra("preview", preview);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        c.startActivity(intent);
    }

    /**
     * Same as createInstance, but always non-preview and marked free, which skips the coupon check
     * in onCreate.
     */
    public static void createInstanceFree(Context c, Long id, String title, String subtitle) {
        Intent intent = new Intent(c, ActReader.class);
        intent.putExtra("id", id);
        intent.putExtra("preview", false);
        intent.putExtra("free", true);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        c.startActivity(intent);
    }

    /**
     * Variant that expects a result under the storefront's reader request code; finishWithResult
     * supplies the restart, preview and id extras.
     */
    public static void createInstanceForResult(Activity c, Long id, boolean preview, String title, String subtitle) {
        Intent intent = new Intent(c, ActReader.class);
        intent.putExtra("id", id);
        intent.putExtra("preview", preview);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        c.startActivityForResult(intent, FragStorefront.READER_REQUEST_ID);
    }

    /**
     * Order matters: initArticles needs the views from setContentView, and the pager, its listener
     * and the adapter must exist before loadIssueData, whose response fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reader);

        actionBar = getSupportActionBar();
        sharedPref = getSharedPreferences(PREFERENCES_READER, MODE_PRIVATE);
        color = sharedPref.getString("color", "white");

        initArticles();

        catalogID = -1;

        // A fresh launch has no saved state, so the intent extras are read in its place; both
        // sources use the same keys.
        if (savedInstanceState == null) {
            if (getIntent().getExtras() != null) {
                savedInstanceState = getIntent().getExtras();
            } else {
                savedInstanceState = null;
            }
        }
        if (savedInstanceState != null) {
            catalogID = savedInstanceState.getLong("id");
            preview = savedInstanceState.getBoolean("preview");
            title = savedInstanceState.getString("title");
            subtitle = savedInstanceState.getString("subtitle");
            // Only a saved state carries savedPage; intent extras yield the default -1.
            savedPage = savedInstanceState.getInt("savedPage", -1);
            free = savedInstanceState.getBoolean("free", false);
            if (title == null) {
                title = "";
            }
            if (subtitle == null) {
                subtitle = "";
            }
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
        }

        downloader = Downloader.getInstance(this);
        pageAdapter = new AdapterReaderPages(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // The pager keeps no state of its own across recreation; the page is restored through
        // savedPage instead.
        pager.setSaveEnabled(false);
        pager.setSaveFromParentEnabled(false);

        // One-shot listener: it removes itself and returns false, which cancels that first draw
        // pass of the pager.
        pager.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        pager.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                }
        );
        pager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // nothing to do
                    }

                    @Override
                    public void onPageSelected(final int position) {
                        // setSubtitle takes a 1-based index, while the pager reports 0-based
                        // positions.
                        setSubtitle(position + 1);
                        // Each selection raises the offscreen limit by one until it reaches the
                        // cap. For a fixed-layout issue the limit goes 1, 2, 3, 4, 5 over the
                        // first four page changes and then stays at 5.
                        int limit = pager.getOffscreenPageLimit();
                        if (isReflow != 0) {
                            if (limit < REFLOW_CACHE_PAGE_LIMIT) {
                                pager.setOffscreenPageLimit(++limit);
                            }
                        } else if (limit < CACHE_PAGE_LIMIT) {
                            pager.setOffscreenPageLimit(++limit);
                        }
                        highlightArticle();
                        sendScreenView(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // nothing to do
                    }
                }
        );
        // Starting limit of one neighbour on each side; the page listener grows it from here.
        pager.setOffscreenPageLimit(1);

        // check if a coupon is needed
        if (getResources().getBoolean(R.bool.coupons) && !free) {
            // Coupons are enforced only when the resource flag is set and the issue is not free.
            // Previews never need one, and a missing or empty token shows the coupon dialog
            // instead of loading the issue.
            String token = UserAuth.getToken(this);
            if (preview) {
                loadIssueData();
            } else {
                // check if user is logged in
                if (token == null || token.equals("")) {
                    // show dialog
                    showCouponDialog();
                } else {
                    loadIssueData();
                }
            }
        } else {
            loadIssueData();
        }
    }

    /**
     * Non-cancelable prompt: an empty entry or Cancel finishes the activity, and any other text
     * goes to validateCoupon. loadIssueData also opens it when the backend reports error 801 while
     * coupons are on.
     */
    private void showCouponDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(getString(R.string.coupon));
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                if (value != null && !value.equals("")) {
                    validateCoupon(value);
                } else {
                    Log.e(TAG, "no coupon");
                    finish();
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        alert.show();
    }

    /**
     * Posts the coupon to the backend's validateCoupon method. A non-null result loads the issue
     * through couponIsValid, while a null result or a network error finishes the activity.
     */
    private void validateCoupon(String value) {
        Log.e(TAG, "validateCoupon");
        // call validate
        String url = getResources().getString(R.string.url_backend) + "validateCoupon";
        HashMap<String, String> params = new HashMap<>();
        params.put("coupon", value);

        TokenRequest request = new TokenRequest<>(url,
                                                  com.android.volley.Request.Method.POST,
                                                  params,
                                                  new com.android.volley.Response.Listener<EntityJsonRpcResponse>() {
                                                      @Override
                                                      public void onResponse(EntityJsonRpcResponse response) {
                                                          if (response.result != null) {
                                                              // coupon is valid
                                                              couponIsValid();
                                                          } else {
                                                              finish();
                                                          }
                                                      }
                                                  }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = CommError.volleyErrorToString(error);
                Log.e(TAG, "error message: " + message);
                finish();
            }
        });

        Downloader.getInstance(this).add(request);
    }

    private void couponIsValid() {
        Log.e(TAG, "coupon is valid");
        loadIssueData();
    }

    /**
     * Stores the same keys onCreate reads, plus the current pager index as savedPage.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("id", catalogID);
        outState.putBoolean("preview", preview);
        outState.putString("title", title);
        outState.putString("subtitle", subtitle);
        int currentScreenPageIndex = pager.getCurrentItem();
        outState.putInt("savedPage", currentScreenPageIndex);
    }

    /**
     * parse json data, fill up the screen adapters, add to activity
     */
    private void parseIssueData(JsonElement result) {
        // A null parse result, or any exception while parsing or filling the views, closes the
        // reader with an error toast.
        try {
            issue = new Gson().fromJson(result, EntityIssue.class);
            if (issue != null) {
                isReflow = issue.isReflow;
                isBook = issue.isBook;

                // The issue's own names are used only when no title came with the launch; onCreate
                // turns a missing title into an empty string.
                if (title.equals("")) {
                    title = issue.prospectName;
                    subtitle = issue.prospectLabel;
                    actionBar.setTitle(title);
                    actionBar.setSubtitle(subtitle);
                }

                // The adapter gets the pager's current size before any page is added.
                pageAdapter.setSurfaceWidthAndHeight(pager.getWidth(), pager.getHeight());
                for (int i = 0; i < issue.pages.size(); i++) {
                    pageAdapter.addPage(i);
                }

                // Example: with 40 loaded pages and numberOfPages 120 the subtitle reads (1/120);
                // with numberOfPages 0 it reads (1/40).
                if (issue.numberOfPages > 0) {
                    pagesCnt = issue.numberOfPages;
                } else {
                    pagesCnt = issue.pages.size();
                }
                // setSubtitle reads issue.pages directly, so it works before the adapter is
                // attached.
                setSubtitle(1);

                pager.setAdapter(pageAdapter);

                contentAdapter = new AdapterReaderContent(ActReader.this, issue.articles, catalogID);
                contentListView.setAdapter(contentAdapter);

                sendScreenView(0);

                // If the menu has not been prepared yet, this does nothing, and
                // onPrepareOptionsMenu repeats it later.
                setMenuVisibility();

                // if the reader is not starting at the beginning
                if (savedPage != -1) {
                    pager.setCurrentItem(savedPage);
                }

                // The stored position written by savePosition is applied after savedPage, so when
                // present it takes its place. For books it is a word ordinal plus an article id
                // under the _a key. For other issues it is a 1-based page number, so page 12 moves
                // the pager to index 11.
                String key = "pos_" + catalogID;
                long page = sharedPref.getLong(key, -1);

                if (page != -1) {
                    if (isBook == 1) {
                        long article = sharedPref.getLong(key + "_a", -1);
                        scrollToWord(page, article);
                    } else {
                        try {
                            pager.setCurrentItem((int) page - 1);
                        } catch (Exception e) {
                            Log.e(TAG, "error scrolling to page");
                        }
                    }
                }

                findViewById(R.id.progressBar).setVisibility(View.GONE);

                // createToc runs last; it fills articlePosition and articlePage, which
                // sendScreenView reads on later page changes.
                createToc();

            } else {
                closeWithErrorLoading();
            }
        } catch (Exception e) {
            Log.e(TAG, "error parsing data: " + e.toString());
            closeWithErrorLoading();
        }
    }

    /**
     * Hands the html to a dialog fragment through its arguments bundle under the "html" key.
     */
    private void displayDialogHTML(String html) {
        FragDialogBlockHTML newFragment = new FragDialogBlockHTML();

        // Supply the html as an argument.
        Bundle args = new Bundle();
        args.putString("html", html);
        newFragment.setArguments(args);

        newFragment.show(getSupportFragmentManager(), "htmlDialog");
    }

    /**
     * Linear search by footnote id: the first match is shown, and an unknown id shows nothing.
     */
    public void openFootnote(String id) {
        int cnt = issue.footnotes.size();
        for (int i = 0; i < cnt; i++) {
            if (issue.footnotes.get(i).id.equals(id)) {
                displayDialogHTML(issue.footnotes.get(i).html);
                break;
            }
        }
    }

    /**
     * Picks the first page of the given article whose half-open word range contains the ordinal.
     * For example, a page with ordWordStart 100 and ordWordEnd 250 matches words 100 through 249.
     * With no match the pager stays where it is.
     */
    private void scrollToWord(long wordPosition, long articleID) {
        int cnt = issue.pages.size();
        for (int i = 0; i < cnt; i++) {
            if (articleID == issue.pages.get(i).articleID && wordPosition >= issue.pages.get(i).ordWordStart && wordPosition < issue.pages.get(i).ordWordEnd) {
                try {
                    pager.setCurrentItem(i);
                } catch (Exception e) {
                    Log.e(TAG, "error scrolling to page");
                }
                break;
            }
        }
    }

    /**
     * Relies on the menu items captured in onPrepareOptionsMenu. If the menu is not prepared yet,
     * the resulting exception is caught, and onPrepareOptionsMenu applies it once the menu exists.
     */
    private void setMenuVisibility() {
        // Items are only switched one way here: contents is hidden when the issue has no articles,
        // size is shown for books, and download and delete are hidden for test issues or previews.
        try {
            // set visibility of toc (if there is no content)
            if (issue.articles.size() < 1) {
                menuItemContents.setVisible(false);
            }

            if (issue.isBook == 1) {
                // show menu for book settings
                menuItemSize.setVisible(true);

                // In the size submenu, a check icon marks the stored text size (default medium)
                // and then the stored color (default white).
                String variation = sharedPref.getString("variation", "medium");
                int id = R.id.ic_sizeMedium;
                if (variation.equals("small")) {
                    id = R.id.ic_sizeSmall;
                } else if (variation.equals("large")) {
                    id = R.id.ic_sizeLarge;
                }
                Drawable d = ContextCompat.getDrawable(this, R.drawable.ic_done_24dp);
                menuItemSize.getSubMenu().findItem(id).setIcon(d);

                color = sharedPref.getString("color", "white");
                id = R.id.ic_colorLight;
                if (color.equals("black")) {
                    id = R.id.ic_colorDark;
                } else if (color.equals("sepia")) {
                    id = R.id.ic_colorSepia;
                }
                menuItemSize.getSubMenu().findItem(id).setIcon(d);
            }

            if (issue.isTest == 1 || preview) {
                // disable download for test versions or preview
                Log.e(TAG, "disable offline - test or preview");
                menuDownload.setVisible(false);
                menuDelete.setVisible(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "error setting menu visibility");
        }
    }

    /**
     * For issues navigated by page, the contents panel is narrowed to 180 dp converted to pixels;
     * otherwise the layout's width stays. Failures are only logged.
     */
    private void setWidthOfTOC() {
        try {
            if (issue.navByPage == 1) {
                ViewGroup.LayoutParams layoutParams = contentHolder.getLayoutParams();
                layoutParams.width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180.0F, getResources().getDisplayMetrics()));
                contentHolder.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            Log.e(TAG, "error set TOC width: " + e.getMessage());
        }
    }

    /**
     * Fill articlePage and articlePosition in issue.pages[i]
     */
    private void createToc() {
        setWidthOfTOC();
        // Runs on a background thread and walks pages and articles in order. The article search
        // for each page resumes at the last matched article, so articles before it are not
        // searched again. Each page gets its article's index and a 1-based count within that
        // article; pages of articles A, A, B get (0,1), (0,2), (1,1). A page whose article is not
        // found from that point keeps its values.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                int articlesCnt = issue.articles.size();
                int pagesCnt = issue.pages.size();
                int prevArticle = -1;
                int positionInArticle = 1;
                int articlePosition = 0;
                for (int i = 0; i < pagesCnt; i++) {
                    for (int a = articlePosition; a < articlesCnt; a++) {
                        if (issue.pages.get(i).articleID == issue.articles.get(a).articleID) {
                            // pages have articlePositions - all pages of the same article have same articlePosition
                            issue.pages.get(i).articlePosition = a;
                            if (prevArticle == a) {
                                positionInArticle++;
                            } else {
                                prevArticle = a;
                                articlePosition = a;
                                positionInArticle = 1;
                            }
                            issue.pages.get(i).articlePage = positionInArticle;
                            break;
                        }
                    }
                }
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Takes a 1-based page number and switches without animation; the switch is posted to the UI
     * thread, so callers on other threads can use it.
     */
    public void jumpToPage(final int pageNumber) {
        runOnUiThread(new Runnable() {
            public void run() {
                pager.setCurrentItem(pageNumber - 1, false);
            }
        });
    }

    private void closeWithErrorLoading() {
        Toast.makeText(getApplicationContext(), R.string.error_loading_issue, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Builds the backend URL, then the preview or full method, "/" and the id, "?" and the screen
     * parameters, an optional variation and the locale. For example, id 42, not a preview, with
     * variation medium gives getIssue/42?<screen params>&variation=medium&lang=<locale>.
     */
    public static String getIssueDownloadUrl(String id, boolean preview, String variation) {
        String url = App.getContext().getResources().getString(R.string.url_backend);
        if (preview) {
            url += GET_PREVIEW_METHOD;
        } else {
            url += GET_ISSUE_METHOD;
        }
        url += "/" + id + "?" + App.screenURLparams;

        if (variation != null) {
            url += "&variation=" + variation;
        }

        url += "&lang=" + App.getLocale();

        return url;
    }

    /**
     * The text-size variation defaults to medium, so the request always carries one. A response
     * without a result either reopens the coupon dialog (error 801 with coupons enabled) or shows
     * the error text and finishes. A transport error shows its message and falls back to the
     * offline copy, finishing only when there is none.
     */
    private void loadIssueData() {
        String variation = sharedPref.getString("variation", "medium");

        String url = getIssueDownloadUrl(Long.toString(catalogID), preview, variation);

        ProtectedRequest<EntityJsonRpcResponse> req = new ProtectedRequest<>(url,
                                                                             com.android.volley.Request.Method.GET,
                                                                             null,
                                                                             null,
                                                                             new Response.Listener<EntityJsonRpcResponse>() {
                                                                                 @Override
                                                                                 public void onResponse(EntityJsonRpcResponse results) {
                                                                                     if (results.result == null) {
                                                                                         if (getResources().getBoolean(R.bool.coupons) && results.error.code == 801) {
                                                                                             showCouponDialog();
                                                                                         } else {
                                                                                             Toast.makeText(getApplicationContext(), CommError.errorCodeToString(results.error.code), Toast.LENGTH_LONG).show();
                                                                                             finish();
                                                                                         }
                                                                                     } else {
                                                                                         parseIssueData(results.result);
                                                                                     }
                                                                                 }
                                                                             },
                                                                             new Response.ErrorListener() {
                                                                                 @Override
                                                                                 public void onErrorResponse(VolleyError error) {
                                                                                     Toast.makeText(getApplicationContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                                                                                     if (!loadOffline()) {
                                                                                         finish();
                                                                                     }
                                                                                 }
                                                                             });
        downloader.add(req);
    }

    /**
     * Per-issue directory name under the app files dir, such as i_42 for catalog 42; loading,
     * checking and deleting the offline copy all use it.
     */
    private String offlineDir() {
        return "i_" + catalogID;
    }

    /**
     * Returns false when saving is not supported or no cached JSON exists. Otherwise it parses the
     * cached text into the same kind of JSON element the network gives and returns true, even if
     * parseIssueData then closes the reader.
     */
    private boolean loadOffline() {
        if (!App.saveSupport) {
            return false;
        }
        String json = OfflineWorker.readStringFromCache(offlineDir(), OFFLINE_FILENAME_JSON_ISSUE);

        if (json == null) {
            Log.e(TAG, "not in cache");
            return false;
        } else { // is in cache
            Log.e(TAG, "from cache");
            parseIssueData(new Gson().fromJson(json, JsonElement.class));
        }
        return true;
    }

    /**
     * Takes a 1-based pager index and shows that page's printed number over pagesCnt. For example,
     * index 3 on a page numbered 7 of 120 gives "Sub (7/120)". The text is always built from the
     * stored subtitle, so the counts do not pile up.
     */
    private void setSubtitle(int articlePosition) {
        int pg = issue.pages.get(articlePosition - 1).pageNumber;
        actionBar.setSubtitle(subtitle + " (" + pg + "/" + pagesCnt + ")");
    }

    /**
     * A click treats the adapter's row id as an article id, jumps to the first page of that
     * article and then hides the panel. An article without pages only hides the panel.
     */
    private void initArticles() {
        contentHolder = findViewById(R.id.articles_holder);
        contentListView = findViewById(R.id.articles_list);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // when clicked on item in toc
                view.setSelected(true);
                // find position of this articleID

                int pageIndex = -1;
                int cnt = issue.pages.size();
                for (int i = 0; i < cnt; i++) {
                    if (issue.pages.get(i).articleID == id) {
                        pageIndex = i;
                        break;
                    }
                }

                if (pageIndex != -1) {
                    jumpToPage(pageIndex + 1);
                }
                hideContent();
            }
        });
    }

    /**
     * Acts only while the contents panel is visible: it requests focus from touch and then selects
     * the list row of the current page's article.
     */
    private void highlightArticle() {
        if (contentHolder.getVisibility() == View.VISIBLE) {
            int articlePosition = pager.getCurrentItem();
            int articleID = issue.pages.get(articlePosition).articleID;

            int cnt = issue.articles.size();

            for (int i = 0; i < cnt; i++) {
                if (issue.articles.get(i).articleID == articleID) {
                    contentListView.requestFocusFromTouch();
                    contentListView.setSelection(i);
                    previousSelectedArticle = articleID;
                    break;
                }
            }
        }
    }

    /**
     * Android calls this before showing the menu. It captures the items the other menu helpers
     * use, sets download and delete from the offline state, and applies the issue-based visibility
     * once the issue exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            if (!getResources().getBoolean(R.bool.comments_allowed)) {
                menu.findItem(R.id.ic_comments).setVisible(false);
            }
            menuItemContents = menu.findItem(R.id.ic_content);
            menuItemSize = menu.findItem(R.id.ic_size);
            menuDownload = menu.findItem(R.id.ic_download);
            menuDelete = menu.findItem(R.id.ic_delete);

            checkOffline();
            if (issue != null) {
                setMenuVisibility();
            }
        } catch (Exception e) {
            Log.e(TAG, "error preparing menu");
        }
        return true;
    }

    /**
     * Offline presence is decided only by the cached issue JSON file: when it exists delete is
     * offered, otherwise download. When saving is not supported, both are hidden.
     */
    private void checkOffline() {
        if (!App.saveSupport) {
            menuDownload.setVisible(false);
            menuDelete.setVisible(false);
        } else {
            File dir = new File(App.getContext().getFilesDir(), offlineDir());
            File file = new File(dir, OFFLINE_FILENAME_JSON_ISSUE);
            if (file.exists()) {
                menuDownload.setVisible(false);
                menuDelete.setVisible(true);
            } else {
                menuDownload.setVisible(true);
                menuDelete.setVisible(false);
            }
        }
    }

    /**
     * After confirmation, removes the issue's whole offline directory, rebuilds the offline index,
     * switches the menu back to offering download and posts EventMySavedChanged on the app bus.
     */
    private void deleteOfflineCache() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.delete) + "?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                OfflineWorker.deleteRecursive(new File(App.getContext().getFilesDir(), offlineDir()));
                new OfflineIndex().update();
                menuDownload.setVisible(true);
                menuDelete.setVisible(false);
                App.bus.post(new EventMySavedChanged());
            }
        }).setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reader, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private Intent getDefaultIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        intent.putExtra(Intent.EXTRA_TEXT, "URL + SOMETHING");
        return intent;
    }

    private void showContent() {
        // show content
        contentHolder.setVisibility(View.VISIBLE);
        // scroll to article
        highlightArticle();
    }

    private void hideContent() {
        // hide content
        contentHolder.setVisibility(View.GONE);
    }

    /**
     * The variation is part of the request URL built in loadIssueData, so the reader finishes with
     * a restart result rather than reloading in place.
     */
    private void changeVariation(String variation) {
        sharedPref.edit().putString("variation", variation).apply();
        finishWithResult(true);
    }

    /**
     * Stored like the variation and followed by the same restart result; onCreate reads the color
     * back on the next start.
     */
    private void changeColor(String color) {
        sharedPref.edit().putString("color", color).apply();
        finishWithResult(true);
    }

    /**
     * Skipped for previews. Books store the word ordinal at the start of the current page, and
     * other issues store the printed page number; both also store the page's article id under the
     * _a key. parseIssueData reads these back on the next load, and errors are only logged.
     */
    private void savePosition() {
        if (preview) {
            return;
        }
        try {
            if (pager == null || issue == null || issue.pages.size() == 0) {
                return;
            }
            int currentPage = pager.getCurrentItem();
            long position = issue.isBook == 1 ? issue.pages.get(currentPage).ordWordStart
                    : issue.pages.get(currentPage).pageNumber;
            String key = "pos_" + catalogID;
            sharedPref.edit()
                    .putLong(key, position)
                    .putLong(key + "_a", issue.pages.get(currentPage).articleID).apply();
        } catch (Exception e) {
            Log.e(TAG, "error saving position");
        }
    }

    /**
     * Bus registration lasts from resume to pause, so side menu events arrive only while the
     * reader is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        App.bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePosition();
        App.bus.unregister(this);
    }

    @Override
    public void onWebviewInteraction() {
        // nothing to do
    }

    /**
     * Forwards the drawer position from the bus event to the inherited drawer handler.
     */
    @Subscribe
    public void handleSideMenuLinkEvent(EventLeftMenuOpen event) {
        onNavigationDrawerItemSelected(event.getDrawerItemPosition());
    }

    /**
     * Returns restart, preview and the id as a string to a caller that started the reader with
     * createInstanceForResult.
     */
    private void finishWithResult(boolean restart) {
        Bundle conData = new Bundle();
        conData.putBoolean("restart", restart);
        conData.putBoolean("preview", preview);
        conData.putString("id", "" + catalogID);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no issue loaded, the handling still falls through to the item checks below; the
        // comments item, which needs the issue's pages, waits for it.
        if (issue == null) {
            super.onOptionsItemSelected(item);
        }
        // Every branch except home also falls through to the superclass result at the end.
        int itemId = item.getItemId();
        if (itemId == R.id.ic_content) {
            try {
                if (contentHolder.getVisibility() == View.GONE) {
                    showContent();
                } else {
                    hideContent();
                }
            } catch (Exception e) {
                Log.e(TAG, "error click content: " + e.toString());
            }
        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.ic_comments && issue != null) {
            // Opens comments for the article of the page currently shown.
            ActComments.start(this, issue.pages.get(pager.getCurrentItem()).articleID);
        } else if (itemId == R.id.ic_sizeSmall) {
            changeVariation("small");
        } else if (itemId == R.id.ic_sizeMedium) {
            changeVariation("medium");
        } else if (itemId == R.id.ic_sizeLarge) {
            changeVariation("large");
        } else if (itemId == R.id.ic_colorLight) {
            changeColor("white");
        } else if (itemId == R.id.ic_colorDark) {
            changeColor("black");
        } else if (itemId == R.id.ic_colorSepia) {
            changeColor("sepia");
        } else if (itemId == R.id.ic_download) {
            onDownloadClick();
        } else if (itemId == R.id.ic_delete) {
            deleteOfflineCache();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On a mobile data connection the download waits for a confirmation; otherwise it starts at
     * once.
     */
    private void onDownloadClick() {
        if (Connectivity.isConnectedMobile(this)) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.download) + "?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    startDownloadService();
                }
            }).setNegativeButton(android.R.string.no, null).show();
        } else {
            startDownloadService();
        }
    }

    /**
     * Starts OfflineService with only the catalog id, under the "id" extra.
     */
    private void startDownloadService() {
        // save issue data
        Toast.makeText(getApplicationContext(), getString(R.string.downloading) + "...", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, OfflineService.class);
        intent.putExtra("id", catalogID);
        startService(intent);
    }

    /**
     * The screen name is the catalog id, the article name and the page within the article, such as
     * 42_Intro/2; an articlePage of 0 is reported as 1. That name goes to Firebase, DotMetrics and
     * Audience, while Facebook gets a fixed Reader event.
     */
    private void sendScreenView(final int index) {
        int articlePosition = issue.pages.get(index).articlePosition;
        int page = issue.pages.get(index).articlePage;
        if (page == 0) {
            page = 1;
        }
        String name = catalogID + "_" + issue.articles.get(articlePosition).articleName + "/" + page;

        FacebookAnalytics.sendEvent(this, "Reader");
        FirebaseAnalytics.sendScreen(this, name);
        DotMetricsAnalytics.send(this, name);
        AudienceAnalytics.send(this, name);
    }

}
