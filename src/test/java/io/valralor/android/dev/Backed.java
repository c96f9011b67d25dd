package io.valralor.android.dev;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import io.valralor.android.dev.user.UserAuth;
import io.valralor.android.mwDev.R;

/**
 * Tests run the app in Robolectric against the backend stand-in, started once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Backed {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    /** The home screen, once its storefront lists the backend's issues. */
    public static ActMain home() {
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        waitFor(() -> listed(main).contains("TopSpeed December"));
        return main;
    }

    /** Each row of the storefront's list, as its text. */
    public static String listed(ActMain main) {
        ListView list = main.findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.append(visibleText(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return rows.toString();
    }

    /** Registers a new reader at the backend, logs in and keeps the token as the app does. */
    public static String logIn() {
        Map<String, String> form = new HashMap<>();
        form.put("email", java.util.UUID.randomUUID() + "@example.com");
        form.put("password", "secret");
        backend.call("registration", null, form, null, null);
        String token = backend.call("login", null, form, null, null).getAsJsonObject().get("token").getAsString();
        UserAuth.saveToken(RuntimeEnvironment.getApplication(), token, UserAuth.TYPE_CLASSIC);
        return token;
    }

    /** What a payment would do: the token's user owns the issue (the shop itself sells nothing here). */
    public static void grant(String token, long issue) {
        backend.users.get(backend.tokens.get(token)).getAsJsonArray("issues").add(issue);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs the main looper until the condition holds (the backend answers on other threads); on a
     * timeout it names the line that waited.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                StackTraceElement[] stack = new Throwable().getStackTrace();
                int waiter = 1;
                while (stack[waiter].getClassName().equals(Backed.class.getName())) {
                    waiter++;
                }
                throw new AssertionError("timed out after 60 s waiting for the condition at " + stack[waiter]);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The text of every shown TextView under the view, one a line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
