/*
 * Robolectric tests of the article reader, comments, the in-app browser and drawer pages. The
 * helper article starts ActReaderWebPage and waits until the pager, the page fragment, its loaded
 * page and the HTML in its WebView all exist; html reads the last HTML loaded into a page's
 * WebView. The tests drive screens through menu items, bus events, the pages' WAI bridge and
 * WebView clients. They check started intents, toasts, the saved-articles database and loaded
 * HTML.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import io.valralor.android.dev.comments.ActComments;
import io.valralor.android.dev.events.EventFullscreenVideo;
import io.valralor.android.dev.drawer.FragNavigationDrawer;
import io.valralor.android.dev.mySaved.DBMyArticles;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.readerWebPage.FragReaderWebPage;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

public class ArticlesTest extends Backed {
    private static ActReaderWebPage article(Intent intent) {
        ActReaderWebPage reader = Robolectric.buildActivity(ActReaderWebPage.class, intent).setup().get();
        ViewPager pager = reader.findViewById(R.id.pager);
        // All four conditions are needed, because the pager, the fragment, the getArticle reply
        // and the WebView load each arrive at different times.
        waitFor(() -> pager.getAdapter() != null && reader.getPageFragment() != null && reader.getPage() != null && html(reader.getPageFragment()) != null);
        return reader;
    }

    private static String html(Fragment page) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        // Null before anything was loaded, which the waits treat as not ready yet.
        return data == null ? null : data.data;
    }

    @Test
    public void relatedArticlesSwipeAndTheMenuActs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActReaderWebPage.class)
                .putExtra(ActReaderWebPage.ARG_ID, "501").putExtra(ActReaderWebPage.ARG_PAGES, new int[]{501, 502});
        ActReaderWebPage reader = article(intent);
        assertTrue(html(reader.getPageFragment()).contains("City opens a new bridge"));
        TextView badge = reader.findViewById(R.id.badge_counter);
        // The badge shows the comment count the page reported through its listener.
        waitFor(() -> badge != null && badge.getText().toString().equals("2"));

        // The item toggles: the first click saves the article under its id with its title, and the
        // second deletes it.
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_issues));
        assertEquals("City opens a new bridge", DBMyArticles.getInstance(reader).getByID("501").title);
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_issues));
        assertEquals(null, DBMyArticles.getInstance(reader).getByID("501"));

        // Share opens a chooser, and the text inside it is the article's deep link carrying its
        // id.
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("topspeed://topspeed.app/info.php?param=501", share.getStringExtra(Intent.EXTRA_TEXT));

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_comments));
        Intent comments = nextStarted();
        assertEquals(ActComments.class.getName(), comments.getComponent().getClassName());
        // The comments screen gets the id as a long extra.
        assertEquals(501L, comments.getLongExtra("id", 0));

        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(1);
        // Swiping to the second page loads its own article into that fragment.
        waitFor(() -> reader.getPage() != null && html(reader.getPageFragment()).contains("Market square gets trees"));
        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(0);
        waitFor(() -> badge.getText().toString().equals("2")); // the count that came while the page was away

        // Entering full-screen video hides the action bar, and leaving it shows the bar again; the
        // exit is waited for because the bar returns later.
        App.bus.post(new EventFullscreenVideo(EventFullscreenVideo.Type.ENTER_FULL_SCREEN));
        assertFalse(reader.getSupportActionBar().isShowing());
        App.bus.post(new EventFullscreenVideo(EventFullscreenVideo.Type.EXIT_FULL_SCREEN));
        waitFor(() -> reader.getSupportActionBar().isShowing());
    }

    @Test
    public void aRecreatedArticleKeepsItsPageAndMenu() {
        // The reader is opened with an id but no page list.
        ActivityController<ActReaderWebPage> controller = Robolectric.buildActivity(ActReaderWebPage.class,
                new Intent(RuntimeEnvironment.getApplication(), ActReaderWebPage.class).putExtra(ActReaderWebPage.ARG_ID, "502")).setup();
        waitFor(() -> controller.get().getPageFragment() != null && html(controller.get().getPageFragment()) != null);
        // Recreation must rebuild the page fragment and its article, so the share item still uses
        // article 502.
        controller.recreate();
        ActReaderWebPage reader = controller.get();
        waitFor(() -> reader.getPageFragment() != null && reader.getPage() != null);
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("topspeed://topspeed.app/info.php?param=502", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theFontSizeDialogResizesTheArticle() {
        ActReaderWebPage reader = article(new Intent(RuntimeEnvironment.getApplication(), ActReaderWebPage.class).putExtra(ActReaderWebPage.ARG_ID, "503"));
        WebView view = reader.getPageFragment().getView().findViewById(R.id.webView);
        // Text zoom starts at 100 percent. The dialog's second item sets 120 on both the WebView
        // and the activity's selected font.
        assertEquals(100, view.getSettings().getTextZoom());
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_font_size));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        assertEquals(120, view.getSettings().getTextZoom());
        assertEquals(120, reader.getSelectedFont().getValue());
    }

    @Test
    public void deepLinksOpenTheirArticle() {
        // A deep link with a param query opens that article.
        ActReaderWebPage byParam = article(new Intent(Intent.ACTION_VIEW, Uri.parse("topspeed://topspeed.app/info.php?param=502")));
        assertTrue(html(byParam.getPageFragment()).contains("Market square gets trees"));
        // An article's web address opens it too; the query string does not stop the match to
        // article 504.
        ActReaderWebPage byUrl = article(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8765/sport/young-striker-signs?utm=x")));
        assertEquals(504, byUrl.getPageFragment().getPageId());

        ActReaderWebPage unknown = Robolectric.buildActivity(ActReaderWebPage.class,
                new Intent(RuntimeEnvironment.getApplication(), ActReaderWebPage.class).putExtra(ActReaderWebPage.ARG_ID, "999")).setup().get();
        // An unknown id gets the not-found toast, and the article menu items stay hidden.
        waitFor(() -> unknown.getString(R.string.page_not_found).equals(ShadowToast.getTextOfLatestToast()));
        for (int item : new int[]{R.id.action_my_issues, R.id.action_share, R.id.action_font_size}) {
            assertFalse(shadowOf(unknown).getOptionsMenu().findItem(item).isVisible());
        }
    }

    @Test
    public void commentsAreReadSortedWrittenAnsweredAndVoted() {
        ActMain main = home();
        ActComments.start(main, 501);
        ActComments comments = Robolectric.buildActivity(ActComments.class, nextStarted()).setup().get();
        ShadowWebView page = shadowOf((WebView) comments.findViewById(R.id.comments_webview));
        waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
        String html = page.getLastLoadDataWithBaseURL().data;
        // Comments first come in one order, and sorting by user reverses these two.
        assertTrue(html, html.indexOf("Trams") < html.indexOf("Finally"));
        assertTrue(html.contains("css_comments.css"));

        // WAI is the JavaScript bridge the comments page calls; ReaderTest.invoke calls its
        // methods as the page would.
        Object wai = page.getJavascriptInterface("WAI");
        ReaderTest.invoke(wai, "sort", "user");
        waitFor(() -> page.getLastLoadDataWithBaseURL().data.indexOf("Finally") < page.getLastLoadDataWithBaseURL().data.indexOf("Trams"));

        ReaderTest.invoke(wai, "votePlus", "2");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A vote before login fails with backend code 801, shown in the form
        // CommError.errorCodeToString gives unknown codes: the generic error text with the code.
        assertEquals("only a known user votes", comments.getString(R.string.error) + " (801)", ShadowToast.getTextOfLatestToast());
        logIn();
        ReaderTest.invoke(wai, "votePlus", "2");
        // After login the same vote is accepted, and the count next to the vote link reads 1.
        waitFor(() -> page.getLastLoadDataWithBaseURL().data.contains("WAI.votePlus(2)\">1<"));

        // Reply flips to the editor with the subject prefilled from the answered comment.
        ReaderTest.invoke(wai, "reply", "1");
        waitFor(() -> ((ViewFlipper) comments.findViewById(R.id.flipper)).getDisplayedChild() == 1);
        assertEquals("Re: Finally", ((EditText) comments.findViewById(R.id.edit_subject)).getText().toString());
        ((EditText) comments.findViewById(R.id.edit_comment)).setText("Lines 4 and 9.");
        comments.findViewById(R.id.button_send).performClick();
        // Sending reloads the comments with the new text and confirms with a toast.
        waitFor(() -> page.getLastLoadDataWithBaseURL().data.contains("Lines 4 and 9."));
        assertEquals(comments.getString(R.string.comment_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBrowserResolvesLinksAndAnswersTheCart() {
        ActivityController<ActWebBrowser> controller = Robolectric.buildActivity(ActWebBrowser.class,
                new Intent(RuntimeEnvironment.getApplication(), ActWebBrowser.class).putExtra("url", "http://localhost:8765/site/cart?id=1002")).setup();
        ActWebBrowser browser = controller.get();
        WebView view = browser.findViewById(R.id.webview_web_browser);
        // The browser appends a width parameter to the URL it was given.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://localhost:8765/site/cart?id=1002&width="));

        // A link to an article opens the reader with that article's id instead of loading in
        // place.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:8765/news/city-opens-a-new-bridge");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("501", nextStarted().getStringExtra(ActReaderWebPage.ARG_ID));
        // A site link that is not an article opens in a new browser with the url extra.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:8765/site/weather");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("http://localhost:8765/site/weather", nextStarted().getStringExtra("url"));

        Object wai = shadowOf(view).getJavascriptInterface("WAI");
        // The page's bridge can open another browser and, through ok, finish this one with
        // RESULT_OK.
        ReaderTest.invoke(wai, "titleAndUrl", "Weather", "http://localhost:8765/site/weather");
        assertEquals(ActWebBrowser.class.getName(), nextStarted().getComponent().getClassName());
        ReaderTest.invoke(wai, "ok");
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());

        logIn();
        ActivityController<ActWebBrowser> other = Robolectric.buildActivity(ActWebBrowser.class,
                new Intent(RuntimeEnvironment.getApplication(), ActWebBrowser.class).putExtra("url", "https://example.org/news")).setup();
        String loaded = shadowOf((WebView) other.get().findViewById(R.id.webview_web_browser)).getLastLoadedUrl();
        assertTrue("the token is posted only to the app's site", loaded.startsWith("https://example.org/news?width="));
        other.recreate();
        assertEquals("a recreated browser loads its page again", loaded,
                shadowOf((WebView) other.get().findViewById(R.id.webview_web_browser)).getLastLoadedUrl());
    }

    @Test
    public void drawerPagesRouteTheirLinks() {
        ActMain main = home();
        // The help page opened from the drawer routes its links through its WebViewClient.
        main.onNavigationDrawerItemSelected(FragNavigationDrawer.DRAWER_HELP);
        waitFor(() -> main.findViewById(R.id.webView) != null);
        WebView view = main.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.shouldOverrideUrlLoading(view, "http://localhost:8765/sport/basketball-final");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // An article link opens the reader with that article's id.
        assertEquals("505", nextStarted().getStringExtra(ActReaderWebPage.ARG_ID));
        client.shouldOverrideUrlLoading(view, "https://www.paypal.com/checkout");
        // An outside checkout link is loaded in the drawer page's own WebView rather than starting
        // a screen.
        assertEquals("https://www.paypal.com/checkout", shadowOf(view).getLastLoadedUrl());
    }
}
