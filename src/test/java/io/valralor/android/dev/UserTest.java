/*
 * Tests the account flows: email login and logout, Facebook login, registration, password reset,
 * access codes, the My Saved list, and the authorized-content screen. Results are checked through
 * UserAuth's stored token and type, toasts, and the backend's users, tokens and password-reset
 * records. userScreen builds the home activity, keeps its controller in a shared static field, and
 * opens the user fragment. recreatedBeforeTheReply then recreates that activity while a request is
 * out, so userScreen must run first in the same test. The toasts that follow those recreations
 * show the reply is still reported after the fragment that sent it is gone.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import io.valralor.android.dev.drawer.FragNavigationDrawer;
import io.valralor.android.dev.events.EventMySavedChanged;
import io.valralor.android.dev.mySaved.DBMyArticles;
import io.valralor.android.dev.mySaved.FragAuthorizedMyIssues;
import io.valralor.android.dev.mySaved.FragMySaved;
import io.valralor.android.dev.offline.OfflineWorker;
import io.valralor.android.dev.readerWebPage.ActReaderWebPage;
import io.valralor.android.dev.storefront.FragStorefront;
import io.valralor.android.dev.ui.ActForFragment;
import io.valralor.android.dev.user.FragUser;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.mwDev.R;

public class UserTest extends Backed {
    /**
     * Set by userScreen and used by recreatedBeforeTheReply. Until userScreen runs in a test, it
     * still holds an earlier test's controller, or null.
     */
    private static ActivityController<ActMain> screen;

    private static ActMain userScreen() {
        screen = Robolectric.buildActivity(ActMain.class).setup();
        ActMain main = screen.get();
        waitFor(() -> listed(main).contains("TopSpeed December"));
        main.onNavigationDrawerItemSelected(FragNavigationDrawer.DRAWER_USER);
        // The wait includes the view as well, because callers look up the form fields inside the
        // container straight away.
        waitFor(() -> shown(main) instanceof FragUser && shown(main).getView() != null);
        return main;
    }

    private static Fragment shown(ActMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The id must name an EditText, or the cast throws.
     */
    private static void type(View root, int field, String text) {
        ((EditText) root.findViewById(field)).setText(text);
    }

    private static View dialog(ActMain main) {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // The root view is reached through button_register, which the registration, reset and
        // access-code forms all have.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.button_register).getRootView();
    }

    /** Recreates the screen, as a rotation does, while a request is out; the reply then comes to a destroyed fragment. */
    private static ActMain recreatedBeforeTheReply() {
        // Earlier toasts are cleared so the awaited toast must come from the reply that arrives
        // after the recreation.
        ShadowToast.reset();
        screen.recreate();
        return screen.get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emailLoginThenLogout() {
        ActMain main = userScreen();
        type(main.findViewById(R.id.container), R.id.edit_email, "reader@example.com");
        type(main.findViewById(R.id.container), R.id.edit_password, "wrong");
        main.findViewById(R.id.button_login).performClick();
        // A wrong password shows error 823 and leaves no token stored.
        waitFor(() -> main.getString(R.string.error_login_823).equals(toast()));
        assertEquals("", UserAuth.getToken(main));

        type(main.findViewById(R.id.container), R.id.edit_password, "secret");
        main.findViewById(R.id.button_login).performClick();
        waitFor(() -> shown(main) instanceof FragStorefront);
        assertEquals(UserAuth.TYPE_CLASSIC, UserAuth.getType(main));
        String token = UserAuth.getToken(main);
        // The backend maps each issued token to the account's email.
        assertEquals("reader@example.com", backend.tokens.get(token));

        main.onNavigationDrawerItemSelected(FragNavigationDrawer.DRAWER_USER);
        waitFor(() -> main.findViewById(R.id.logout_overlay) != null && main.findViewById(R.id.logout_overlay).getVisibility() == View.VISIBLE);
        backend.tokens.remove(token); // the backend forgot the session: 801 logs out too
        main.findViewById(R.id.button_logout).performClick();
        // The overlay hides once the logout reply is handled, and the stored token is then empty.
        waitFor(() -> main.findViewById(R.id.logout_overlay).getVisibility() == View.GONE);
        assertEquals("", UserAuth.getToken(main));

        type(main.findViewById(R.id.container), R.id.edit_password, "secret");
        main.findViewById(R.id.button_login).performClick();
        // The new activity is not needed; the test only waits for the toast confirming login,
        // which toasts report wherever they come from.
        recreatedBeforeTheReply();
        waitFor(() -> main.getString(R.string.user_you_are_logged_in).equals(toast()));
    }

    @Test
    public void facebookLoginReachesTheBackend() {
        ActMain main = userScreen();
        main.findViewById(R.id.auth_button_fb).performClick();
        waitFor(() -> shown(main) instanceof FragStorefront);
        assertEquals(UserAuth.TYPE_FACEBOOK, UserAuth.getType(main));
        // Facebook logins are mapped by the backend to an identity starting with "fb-".
        assertTrue(backend.tokens.get(UserAuth.getToken(main)).startsWith("fb-"));
    }

    @Test
    public void registrationAndPasswordReset() {
        ActMain main = userScreen();
        main.findViewById(R.id.button_register).performClick();
        View form = dialog(main);
        type(form, R.id.edit_email, "not-an-address");
        type(form, R.id.edit_password, "pw");
        type(form, R.id.edit_password2, "pw");
        form.findViewById(R.id.button_register).performClick();
        // An invalid address gives error 824, with a trailing space in the message.
        waitFor(() -> ((TextView) form.findViewById(R.id.registration_error)).getText().toString().equals(main.getString(R.string.error_login_824) + " "));
        // A random address so the registration meets no existing account.
        String email = UUID.randomUUID() + "@example.com";
        type(form, R.id.edit_email, email);
        form.findViewById(R.id.button_register).performClick();
        waitFor(() -> main.getString(R.string.user_registration_success).equals(toast()));
        assertTrue(backend.users.containsKey(email));

        main.findViewById(R.id.button_password_reset).performClick();
        View reset = dialog(main);
        type(reset, R.id.edit_email, "nobody@example.com");
        reset.findViewById(R.id.button_register).performClick();
        // An unknown address gives error 827, while a known one records a password reset.
        waitFor(() -> (main.getString(R.string.error) + " (827)").equals(toast()));
        type(reset, R.id.edit_email, email);
        reset.findViewById(R.id.button_register).performClick();
        waitFor(() -> backend.passwordResets.contains(email));

        // A second registration is started and the screen is recreated before its reply.
        main.findViewById(R.id.button_register).performClick();
        View again = dialog(main);
        type(again, R.id.edit_email, UUID.randomUUID() + "@example.com");
        type(again, R.id.edit_password, "pw");
        type(again, R.id.edit_password2, "pw");
        again.findViewById(R.id.button_register).performClick();
        recreatedBeforeTheReply();
        waitFor(() -> main.getString(R.string.user_registration_success).equals(toast()));
    }

    @Test
    public void accessCodesOpenIssuesLoggedOutAndLoggedIn() {
        ActMain main = userScreen();
        main.findViewById(R.id.button_access_code).performClick();
        View form = dialog(main);
        String email = UUID.randomUUID() + "@example.com";
        type(form, R.id.edit_access_code, "WRONG");
        type(form, R.id.edit_email, email);
        type(form, R.id.edit_first_name, "Iva");
        type(form, R.id.edit_last_name, "Press");
        type(form, R.id.edit_password, "pw");
        type(form, R.id.edit_password2, "pw");
        form.findViewById(R.id.button_register).performClick();
        // A wrong access code gives error 828.
        waitFor(() -> ((TextView) form.findViewById(R.id.registration_error)).getText().toString().equals(main.getString(R.string.error) + " (828) "));
        type(form, R.id.edit_access_code, "press-1003");
        form.findViewById(R.id.button_register).performClick();
        // A valid code registers the new user and grants issue 1003.
        ActMain again = recreatedBeforeTheReply();
        waitFor(() -> main.getString(R.string.user_registration_success_token).equals(toast()));
        assertEquals("[1003]", backend.users.get(email).get("issues").toString());

        // Once logged in, the logged-in access-code button adds the issue to the current account.
        // The upper-case code is accepted too.
        logIn();
        again.onNavigationDrawerItemSelected(FragNavigationDrawer.DRAWER_USER);
        waitFor(() -> again.findViewById(R.id.logout_overlay) != null && again.findViewById(R.id.logout_overlay).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.button_access_code_logged).performClick();
        View code = dialog(again);
        type(code, R.id.edit_access_code, "PRESS-1003");
        code.findViewById(R.id.button_register).performClick();
        recreatedBeforeTheReply();
        waitFor(() -> main.getString(R.string.user_registration_success).equals(toast()));
        // The account is looked up through the stored token, then the token's email.
        assertEquals("[1003]", backend.users.get(backend.tokens.get(UserAuth.getToken(main))).get("issues").toString());
    }

    @Test
    public void mySavedListsDownloadsAndArticlesAndFollowsRemovals() {
        ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();
        ActMain main = controller.get();
        // The cache entry for issue 1001 and the saved article give the list an issue row, a
        // "Saved articles" header and one article row.
        OfflineWorker.saveStringToCache("i_1001", "data", "{\"prospectName\":\"TopSpeed December\",\"prospectLabel\":\"12/2026\",\"pages\":[]}");
        DBMyArticles.getInstance(main).save("503", 4, "Home side wins the derby", "http://localhost:8765/img/derby.png");
        main.onNavigationDrawerItemSelected(FragNavigationDrawer.DRAWER_OFFLINE);
        waitFor(() -> shown(main) instanceof FragMySaved && shown(main).getView() != null);
        RecyclerView list = main.findViewById(R.id.myIssuesList);
        waitFor(() -> visibleText(list).equals("TopSpeed December 12/2026\nSaved articles\nHome side wins the derby\n"));
        // Child 2 is the article row. It opens the web-page reader for a result with the article's
        // ID, while child 0 opens issue 1001.
        list.getChildAt(2).performClick();
        assertEquals("503", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra(ActReaderWebPage.ARG_ID));
        list.getChildAt(0).performClick();
        assertEquals(1001L, nextStarted().getLongExtra("id", 0));

        // The article is deleted and the change event posted. The list is checked again after a
        // pause and resume, and only the issue row is left.
        DBMyArticles.getInstance(main).deleteByID("503");
        App.bus.post(new EventMySavedChanged());
        controller.pause().resume(); // the list reloads when it is shown again
        waitFor(() -> visibleText(list).equals("TopSpeed December 12/2026\n"));
    }

    @Test
    public void authorizedContentListsTheReadersIssues() {
        ActMain main = home();
        grant(logIn(), 1002);
        main.onNavigationDrawerItemSelected(FragNavigationDrawer.DRAWER_AUTHORIZED_CONTENT);
        // This drawer row starts ActForFragment, built here from that Intent. It must hold the
        // authorized-issues fragment, listing only the granted issue 1002.
        ActForFragment screen = Robolectric.buildActivity(ActForFragment.class, nextStarted()).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container_section) instanceof FragAuthorizedMyIssues);
        android.widget.ListView list = screen.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(visibleText(list.getAdapter().getView(0, null, list)).startsWith("TopSpeed November\n"));
    }
}
