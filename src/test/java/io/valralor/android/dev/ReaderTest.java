/*
 * Tests the issue reader against the backend: the HTML built for replica pages and the WAI bridge
 * calls its markers make, the gallery, the contents list and the kept position, a book preview's
 * text size and colour, coupons, and downloading an issue to read it offline. open() logs in when
 * no token is saved, builds ActReader and waits until either page 0's WebView holds HTML or the
 * reader finishes; pageView finds a page by its fragment's pageNumber argument. Dialogs are
 * handled by answer(), which types into the newest AlertDialog and presses its positive button.
 * Tests that stop the backend start it again in finally and reassign the static field.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.Backend;
import io.valralor.android.dev.gallery.ActGallery;
import io.valralor.android.dev.offline.OfflineIndex;
import io.valralor.android.dev.offline.OfflineService;
import io.valralor.android.dev.offline.OfflineWorker;
import io.valralor.android.dev.reader.ActReader;
import io.valralor.android.dev.ui.FragDialogBlockHTML;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.dev.video.YouTubePlayerActivity;
import io.valralor.android.mwDev.R;

public class ReaderTest extends Backed {
    /**
     * Intent for ActReader with the issue id as a long and the preview flag, the extras later
     * checks read back.
     */
    static Intent issue(long id, boolean preview) {
        return new Intent(RuntimeEnvironment.getApplication(), ActReader.class).putExtra("id", id).putExtra("preview", preview);
    }

    /** Opens the reader as a logged-in reader (logged out, every issue asks for a coupon). */
    static ActivityController<ActReader> open(Intent intent) {
        // An empty token means no one is logged in, as the coupon test asserts after a refusal.
        if (UserAuth.getToken(RuntimeEnvironment.getApplication()).isEmpty()) {
            logIn();
        }
        ActivityController<ActReader> controller = Robolectric.buildActivity(ActReader.class, intent).setup();
        ActReader reader = controller.get();
        // isFinishing is part of the condition so a reader that gives up ends the wait instead of
        // running into the 60 second timeout.
        waitFor(() -> reader.isFinishing() || reader.issue != null && pageHtml(reader, 0) != null);
        return controller;
    }

    static String pageHtml(ActReader reader, int page) {
        WebView view = pageView(reader, page);
        // null while the page has no view yet or has loaded no HTML through loadDataWithBaseURL.
        return view == null || shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    static WebView pageView(ActReader reader, int page) {
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            // A fragment without a pageNumber reads as -1 and never matches; one whose view is not
            // created is skipped, so null means the page is not built yet.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("pageNumber", -1) == page && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.webView);
            }
        }
        return null;
    }

    @Test
    public void replicaPageMarkersGoThroughTheBridge() {
        ActReader reader = open(issue(1001, false)).get();
        String html = pageHtml(reader, 0);
        // Markers become links that call WAI, image icons come from the app's assets, and
        // positions are written in pixels: 50 and 70, 100 by 35 here.
        assertTrue(html.contains("WAI.url('http://localhost:8765/site/tyres')"));
        assertTrue(html.contains("file:///android_asset/mark_i_audio.png"));
        assertTrue("markers keep the page's size", html.contains("left:50.0px;top:70.0px;width:100.0px;height:35.0px;"));
        Object wai = shadowOf(pageView(reader, 0)).getJavascriptInterface("WAI");
        JSInterfaceBase bridge = (JSInterfaceBase) wai;

        // email starts a send-to intent with a mailto URI; video opens the player activity, which
        // cues the given id.
        bridge.email("editor@example.com");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:editor@example.com"), mail.getData());

        assertTrue(html.contains("WAI.video('youtube','dQw4w9WgXcQ')"));
        bridge.video("youtube", "dQw4w9WgXcQ");
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, nextStarted()).setup().get();
        assertEquals("dQw4w9WgXcQ", ((YouTubePlayerView) player.findViewById(R.id.player_view)).cuedVideo);

        assertTrue(html.contains("WAI.gallery(0,4)"));
        // The page's call passes 0 and 4; the gallery intent must start at position 0 and hold
        // three images.
        invoke(wai, "gallery", "0", "4");
        Intent gallery = nextStarted();
        assertEquals("starts at the first image", 0, gallery.getIntExtra("position", -1));
        assertEquals(3, gallery.getParcelableArrayListExtra("images").size());

        assertTrue(html.contains("WAI.footnote('f1')"));
        invoke(wai, "footnote", "f1");
        // footnote shows its text in a dialog fragment tagged htmlDialog.
        waitFor(() -> reader.getSupportFragmentManager().findFragmentByTag("htmlDialog") instanceof FragDialogBlockHTML);

        assertTrue(html.contains("WAI.jumpToPage(2)"));
        invoke(wai, "jumpToPage", 2);
        // Bridge page 2 is pager item 1, so bridge page numbers count from 1 while the pager
        // counts from 0.
        waitFor(() -> ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem() == 1);

        WebView page = pageView(reader, 0);
        // Calling the page's WebViewClient directly with another site's URL checks that such links
        // leave the page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/story");
        assertEquals("other sites open in the browser screen", "https://example.org/story", nextStarted().getStringExtra("url"));
    }

    /**
     * Calls the first public method with that name and argument count, as getMethods lists them,
     * so overloads of equal count are not told apart. Arguments go through as given: reflection
     * unboxes 2 for an int parameter, but a wrong type throws IllegalArgumentException, which
     * passes out unwrapped, while an exception inside the method comes back wrapped in
     * RuntimeException.
     */
    static void invoke(Object bridge, String method, Object... args) {
        try {
            for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    m.invoke(bridge, args);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // Reached only when no public method matched.
        throw new AssertionError("no " + method);
    }

    @Test
    public void galleryOpensAtItsStartPosition() {
        // Start position 2 with the images of page 0's fifth marker, index 4.
        Intent intent = ActGallery.newIntent(RuntimeEnvironment.getApplication(), 2,
                open(issue(1001, false)).get().issue.pages.get(0).markers.get(4).images);
        ActGallery gallery = Robolectric.buildActivity(ActGallery.class, intent).setup().get();
        // The pager opens at item 2 and shows that image's caption.
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("On gravel", ((TextView) gallery.findViewById(R.id.image_caption)).getText().toString());
    }

    @Test
    public void contentsJumpToTheArticleAndThePositionIsKept() {
        ActivityController<ActReader> controller = open(issue(1001, false));
        ActReader reader = controller.get();
        ListView contents = reader.findViewById(R.id.articles_list);
        // Row 1 of the contents has item id 72; clicking it moves the pager to item 1.
        assertEquals(72, contents.getAdapter().getItemId(1));
        contents.performItemClick(contents.getAdapter().getView(1, null, contents), 1, contents.getAdapter().getItemId(1));
        waitFor(() -> ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem() == 1);
        // Destroying the activity and opening the same issue again must bring the pager back to
        // item 1.
        controller.pause().stop().destroy();

        ActReader again = open(issue(1001, false)).get();
        waitFor(() -> ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem() == 1);
    }

    @Test
    public void bookPreviewIsReflowAndATextSizeChangeReopensIt() {
        ActMain main = home();
        // Starts the reader for result as a preview of 1003; the test then opens it from the
        // recorded intent.
        ActReader.createInstanceForResult(main, 1003L, true, null, null);
        Intent intent = nextStarted();
        ActReader reader = open(intent).get();
        assertEquals(1, reader.issue.pages.size());
        assertTrue(pageHtml(reader, 0).contains("It was a cold morning"));
        assertTrue(pageHtml(reader, 0).contains("font-size:100%"));
        // No literal null may end up before the closing head tag of the built page.
        assertFalse(pageHtml(reader, 0).contains("null</head>"));
        assertTrue(shadowOf(reader).getOptionsMenu().findItem(R.id.ic_size).isVisible());
        assertFalse("previews are not downloaded", shadowOf(reader).getOptionsMenu().findItem(R.id.ic_download).isVisible());
        // Choosing dark colours and then the large size finishes the reader with a result; handing
        // that result to the home screen makes it start the reader again for the same preview.
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.ic_colorDark));
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.ic_sizeLarge));
        assertTrue(reader.isFinishing());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        Intent reopened = nextStarted();
        assertEquals(1003L, reopened.getLongExtra("id", 0));
        assertTrue(reopened.getBooleanExtra("preview", false));
        String html = pageHtml(open(reopened).get(), 0);
        // The reopened page uses 130% instead of 100% and the dark colour's black body class, so
        // both choices outlive the activity.
        assertTrue(html.contains("font-size:130%"));
        assertTrue(html.contains("<body class=\"black\">"));
    }

    @Test
    public void aCouponUnlocksAnIssueAndAWrongOneIsRefused() {
        // Logged out, the reader asks for a coupon; a wrong coupon finishes it and no token is
        // saved.
        ActReader refused = Robolectric.buildActivity(ActReader.class, issue(1002, false)).setup().get();
        refused.onOptionsItemSelected(new RoboMenuItem(R.id.ic_comments)); // no issue yet
        answer("NOPE");
        waitFor(refused::isFinishing);
        assertEquals("", UserAuth.getToken(refused));

        ActReader reader = Robolectric.buildActivity(ActReader.class, issue(1002, false)).setup().get();
        // The right coupon loads the issue, three pages, without finishing the reader.
        answer("winter26");
        waitFor(() -> reader.issue != null);
        assertEquals(3, reader.issue.pages.size());
        assertFalse(reader.isFinishing());

        String token = logIn();
        grant(token, 1003);
        // Remembered so the wait below can tell when the new reader has shown its own coupon
        // dialog.
        android.app.Dialog couponAsked = ShadowDialog.getLatestDialog();
        ActReader mine = Robolectric.buildActivity(ActReader.class, issue(1002, false)).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != couponAsked);
        answer("winter26");
        waitFor(() -> mine.issue != null);
        // Redeeming while logged in keeps the same user at the backend, and the issue list gains
        // 1002 after the granted 1003.
        assertEquals("the reader keeps their account", backend.tokens.get(token), backend.tokens.get(UserAuth.getToken(mine)));
        assertEquals("[1003,1002]", backend.users.get(backend.tokens.get(token)).get("issues").toString());
    }

    /** Types into the latest dialog's field, if it has one, and presses its positive button. */
    static void answer(String text) {
        // The latest dialog must be an AlertDialog, or the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // null skips typing, for dialogs that only confirm.
        if (text != null) {
            ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper once so the click's effects run before the caller continues.
        waitFor(() -> true);
    }

    /**
     * Depth first: the view itself if it is of the type, else the first match among its children
     * in order, else null.
     */
    static android.view.View find(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anIssueIsDownloadedReadOfflineAndDeleted() throws Exception {
        ActReader reader = open(issue(1001, false)).get();
        // Downloaded images are stored under i_1001 named by OfflineWorker.stringToHash of their
        // URL, and the offline index lists the issue first with a local file cover.
        File data = download(reader);
        assertTrue("contents images are kept", new File(reader.getFilesDir(), "i_1001/" + OfflineWorker.stringToHash("http://localhost:8765/img/tyres.png")).exists());
        OfflineIndex index = new OfflineIndex();
        index.load();
        assertEquals(1001L, index.index.issues.get(0).id);
        assertTrue(index.index.issues.get(0).cover.startsWith("file://"));

        // With the backend stopped, the issue must still open, its page pointing into the files
        // directory.
        Backend.stop();
        try {
            ActReader offline = open(issue(1001, false)).get();
            assertFalse(offline.isFinishing());
            assertTrue(pageHtml(offline, 0).contains("file://" + reader.getFilesDir()));
        } finally {
            backend = Backend.start();
        }

        // Deleting asks for confirmation; afterwards the data file and the index entry are gone.
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.ic_delete));
        answer(null);
        assertFalse(data.exists());
        index.load();
        assertTrue(index.index.issues.isEmpty());

        grant(logIn(), 1003); // the backend was restarted
        download(open(issue(1003, false)).get()); // its contents article has no image
    }

    /** Chooses Download in the reader's menu, runs the service it starts and waits for the issue's data file. */
    static File download(ActReader reader) {
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.ic_download));
        answer(null); // on mobile data the download is confirmed first
        Intent download = shadowOf(reader).getNextStartedService();
        assertEquals(OfflineService.class.getName(), download.getComponent().getClassName());
        // Flags 0 and start id 1 hand the download intent to the created service.
        Robolectric.buildService(OfflineService.class, download).create().startCommand(0, 1);
        // i_ plus the issue id from the reader's intent, so issue 1001 gives i_1001/data in the
        // files directory.
        File data = new File(reader.getFilesDir(), "i_" + reader.getIntent().getLongExtra("id", 0) + "/data");
        waitFor(data::exists);
        return data;
    }
}
