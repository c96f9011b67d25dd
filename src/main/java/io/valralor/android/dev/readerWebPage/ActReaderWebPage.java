/*
 * Shows one or more web articles in a ViewPager, one FragReaderWebPage per article id, with
 * toolbar items for sharing, comments, font size and saving to My Articles. onCreate takes the
 * starting id from the ARG_ID extra, from a deep link's param query value, or from an asynchronous
 * lookup through IntentUtil.checkNewUrl. loadPages then builds the id list and the adapter.
 * Toolbar items start hidden and fillControls fills them for the current page, either when a page
 * is selected or when its fragment reports through the Listener callbacks that it has loaded. A
 * fullscreen video event hides the action bar.
 */
package io.valralor.android.dev.readerWebPage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import io.valralor.android.dev.App;
import io.valralor.android.dev.comments.ActComments;
import io.valralor.android.dev.events.EventFullscreenVideo;
import io.valralor.android.dev.models.readerWebPage.EntityReaderWebPage;
import io.valralor.android.dev.models.search.EntityDeeplinkItem;
import io.valralor.android.dev.mySaved.DBMyArticles;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.dev.utils.IntentUtil;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

public class ActReaderWebPage extends CustomActivity implements ViewPager.OnPageChangeListener, FragReaderWebPage.Listener {

    /**
     * Optional int array of article ids to page through; ARG_ID holds the starting id as a decimal
     * string.
     */
    public static final String ARG_PAGES = "pages_ids";
    public static final String ARG_ID = "udid";
    private static final String TAG = "ActReaderWebPage";

    private ViewPager pager;
    private ReaderWebPageAdapter pagerAdapter;

    private MenuItem menuShareItem;
    private MenuItem menuItemComments, menuItemMyIssues;
    private MenuItem menuFontSize;
    private TextView numberOfCommentsView;


    /**
     * Article ids in pager order; loadPages sets it and the adapter reads it, so the adapter must
     * not be used before it is set.
     */
    private int[] pages;

    public static void createInstance(Context context, String id) {
        Intent intent = new Intent(context, ActReaderWebPage.class);
        intent.putExtra(ARG_ID, id);
        context.startActivity(intent);
    }

    public static void createInstance(Context context, String id, int[] pages) {

        Intent intent = new Intent(context, ActReaderWebPage.class);
        intent.putExtra(ARG_ID, id);
        intent.putExtra(ARG_PAGES, pages);
        context.startActivity(intent);
    }

    private DBMyArticles dbMyArticles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reader_web_page);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!getResources().getBoolean(R.bool.header_app_name)) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        setupLogo();

        dbMyArticles = DBMyArticles.getInstance(this);

        // -1 means no id yet; loadPages then falls back to the first id in ARG_PAGES.
        int pageId = -1;
        if (getIntent().hasExtra(ARG_ID)) {
            // Integer.parseInt throws on a non-numeric id extra.
            pageId = Integer.parseInt(getIntent().getStringExtra(ARG_ID));
        } else {
            // Deep link path: a numeric param query value is used directly, so ?param=42 opens
            // article 42.
            if (getIntent().getData() != null && getIntent().getData().isHierarchical() && !TextUtils.isEmpty(getIntent().getDataString())) {
                Uri uri = Uri.parse(getIntent().getDataString());


                String param = uri.getQueryParameter("param");
                if (TextUtils.isEmpty(param)) {

                    // Without param the URL has to be resolved remotely, so onCreate returns here
                    // and loadPages runs later from the lookup callback.
                    final String url = getIntent().getData().toString();
                    loadPageId(url);
                    return;
                }

                try {
                    pageId = Integer.parseInt(param);
                } catch (NumberFormatException e) {
                    // pageId stays -1, so loadPages reports the page as not found.
                }
            }
        }
        loadPages(pageId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.bus.unregister(this);
    }

    private void loadPageId(final String url) {

        IntentUtil.checkNewUrl(this, url, new IntentUtil.ResponseListener() {
            @Override
            public void onStart() {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd(EntityDeeplinkItem deeplinkItem) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                // A found deep link opens its article; anything else opens the URL in the in-app
                // browser and closes this activity.
                if (deeplinkItem != null && deeplinkItem.isFound()) {
                    loadPages(Integer.parseInt(deeplinkItem.articleId));
                } else {

                    ActWebBrowser.start(ActReaderWebPage.this, url);
                    finish();
                }
            }
        });

    }

    private void loadPages(int pageId) {


        // Hides the spinner on both the direct path and the deep link path.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        if (getIntent().hasExtra(ARG_PAGES)) {
            if (getIntent().getExtras() != null) {
                pages = getIntent().getExtras().getIntArray(ARG_PAGES);
            }
        }

        // Example of id resolution: ARG_PAGES {5, 9, 12} with pageId -1 starts at 5; no ARG_PAGES
        // with pageId 9 gives pages {9}; with neither, pages stays null and the activity finishes
        // with a toast.
        if (pageId <= 0) {
            if (pages != null && pages.length > 0) {
                pageId = pages[0];
            }
        }
        if (pages == null || pages.length == 0) {
            if (pageId > 0) {
                pages = new int[]{pageId};
            }
        }

        if (pages == null) {
            Toast.makeText(this, getString(R.string.page_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        pagerAdapter = new ReaderWebPageAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);


        // The starting position is the index of pageId in pages, or 0 when it is absent: pageId 9
        // in {5, 9, 12} gives 1.
        int position = 0;
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == pageId) {
                position = i;
                break;
            }
        }
        pager.setCurrentItem(position);

        // Called by hand because setCurrentItem reports no selection when the item is already
        // current, as with position 0, so without this the first page would get no focus and no
        // toolbar state.
        onPageSelected(position);
    }

    public EntityReaderWebPage getPage() {
        return getPageFragment().page;
    }

    private int getPageId() {
        return getPageFragment().getPageId();
    }

    /**
     * Finds only fragments the adapter has instantiated and not yet destroyed, and returns null
     * otherwise, so getPage and getPageId need the current fragment to exist.
     */
    public FragReaderWebPage getPageFragment() {
        return pagerAdapter.getFragment(pager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reader_webpage, menu);

        menuShareItem = menu.findItem(R.id.action_share);
        menuItemMyIssues = menu.findItem(R.id.action_my_issues);

        menuItemComments = menu.findItem(R.id.action_comments);
        // Comments stay hidden until fillControls or onCommentsUpdated shows them for the current
        // page.
        menuItemComments.setVisible(false);
        // The comments item uses a custom action view with a badge, so taps on the badge are
        // handled by its own listener.
        numberOfCommentsView = menuItemComments.getActionView().findViewById(R.id.badge_counter);
        numberOfCommentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openComments();
            }
        });
        setCommentNumber(0);

        //Font size change
        menuFontSize = menu.findItem(R.id.action_font_size);


        return super.onCreateOptionsMenu(menu);
    }

    private void setCommentNumber(int number) {

        if (numberOfCommentsView != null) {
            // A count of zero shows blank spaces rather than 0.
            if (number == 0) {
                numberOfCommentsView.setText("   ");
            } else {
                numberOfCommentsView.setText(Integer.toString(number));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try {
            // Runs on every menu preparation, so when comments are turned off by resource the item
            // is hidden again even after fillControls has shown it. Errors are only logged, and the
            // menu is always shown.
            if (!getResources().getBoolean(R.bool.comments_allowed)) {
                MenuItem item = menu.findItem(R.id.action_comments);
                item.setVisible(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "error preparing menu");
        }

        return true;
    }


    /*
     ******************************************************************************************************
     * Pager listeners
     ******************************************************************************************************
     */

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (menuShareItem != null) {
            menuShareItem.setVisible(false);
        }
        if (menuItemComments != null) {
            menuItemComments.setVisible(false);
        }
        if (menuFontSize != null) menuFontSize.setVisible(false);
        if (menuItemMyIssues != null)
            menuItemMyIssues.setVisible(false);

        if (getPageFragment() != null && getPage() != null) {
            fillControls(getPageId(), getPage());
        }


        // Every live fragment loses focus, then the current one gains it; getItem creates the
        // current fragment if the adapter has none for it.
        pagerAdapter.deselectAll();
        FragReaderWebPage fragment = (FragReaderWebPage) pagerAdapter.getItem(pager.getCurrentItem());
        fragment.onFocus(true);

    }

    /*
     ******************************************************************************************************
     * Fragment listeners
     ******************************************************************************************************
     */

    @Override
    public void onPageLoaded(int pageId, EntityReaderWebPage page) {
        // The pager also loads neighbouring pages, so load reports from fragments that are not
        // current are ignored, as are reports that come before the menu exists, as after a
        // recreation.
        if (menuShareItem != null && getPageId() == pageId) {
            fillControls(pageId, page);
        }
    }

    @Override
    public void onCommentsUpdated(int pageId, int len) {

        // Shows the comment count only for the current page, and only once the menu exists.
        if (menuItemComments != null) {
            if (getPageId() == pageId) {
                menuItemComments.setVisible(true);
                setCommentNumber(len);
            }
        }
    }

    /*
     ******************************************************************************************************
     * Adapter
     ******************************************************************************************************
     */

    private class ReaderWebPageAdapter extends FragmentStatePagerAdapter {

        /**
         * Live fragments keyed by pager position: instantiateItem adds them, also those the
         * manager restores after recreation, and destroyItem removes them, so lookups see only
         * fragments that still exist.
         */
        private SparseArray<FragReaderWebPage> pageReferenceMap = new SparseArray<>();

        private ReaderWebPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the tracked fragment for this position; otherwise creates one for
            // pages[position] and registers the activity as its listener.
            FragReaderWebPage fragment = getFragment(position);
            if (fragment == null) {
                fragment = FragReaderWebPage.getInstance(pages[position]);
                pageReferenceMap.put(position, fragment);
                fragment.setListener(ActReaderWebPage.this);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FragReaderWebPage fragment = (FragReaderWebPage) super.instantiateItem(container, position);
            pageReferenceMap.put(position, fragment);
            fragment.setListener(ActReaderWebPage.this);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            pageReferenceMap.remove(position);
        }

        private FragReaderWebPage getFragment(int key) {
            return pageReferenceMap.get(key);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        public void deselectAll() {

            for (int i = 0; i < pageReferenceMap.size(); i++) {
                int position = pageReferenceMap.keyAt(i);
                FragReaderWebPage fragment = pageReferenceMap.get(position);
                if (fragment != null) {
                    fragment.onFocus(false);
                }
            }
        }
    }

    /**
     * Needs the menu to exist, because the items are used without null checks. Share shows when
     * the resource enables it or the page has a web URL, and comments show when the page allows
     * comments or has an external comment URL. The count resets to 0 until onCommentsUpdated
     * reports it.
     */
    private void fillControls(int pageId, EntityReaderWebPage page) {

        menuShareItem.setVisible(getResources().getBoolean(R.bool.reader_share_option_active) || !TextUtils.isEmpty(page.webUrl));

        menuItemComments.setVisible(page.canComment || (!TextUtils.isEmpty(page.commentUrl)));
        if (page.canComment) {
            setCommentNumber(0);

        }


        menuFontSize.setVisible(true);
        checkMyArticles(pageId);

    }

    private void checkMyArticles(int pageId) {
        // Draws the filled star only when the article id is stored in DBMyArticles and the menu
        // item exists.
        drawMyArticleIcon(dbMyArticles.getByID(String.valueOf(pageId)) != null && menuItemMyIssues != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_comments:
                openComments();
                return true;
            case R.id.action_my_issues:
                myIssuesOnClick();
                return true;
            case R.id.action_share:
                IntentUtil.shareWebPage(this, String.valueOf(getPageId()), getPage());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openComments() {
        // An external comment URL opens in the in-app browser; otherwise the native comments
        // screen opens for this article id.
        if (!TextUtils.isEmpty(getPage().commentUrl)) {
            ActWebBrowser.start(this, getPage().commentUrl);

        } else {
            ActComments.start(this, getPageId());
        }
    }


    private void myIssuesOnClick() {
        // The fragment's result picks the icon: true draws the filled star.
        boolean articleAdded = getPageFragment().onMyIssuesClicked();
        drawMyArticleIcon(articleAdded);
    }


    private void drawMyArticleIcon(boolean icon) {
        // Without save support the My Articles item is never shown.
        if (!App.saveSupport) return;
        menuItemMyIssues.setVisible(true);
        menuItemMyIssues.setIcon(ContextCompat.getDrawable(this, icon ? R.drawable.ic_star_24dp : R.drawable.ic_star_border_24dp));
    }

    @Subscribe
    public void handleCustomEvent(EventFullscreenVideo e) {
        final ActionBar actionBar = getSupportActionBar();
        if (e.type == EventFullscreenVideo.Type.ENTER_FULL_SCREEN) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

}
