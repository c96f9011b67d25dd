/*
 * Exercises the settings screens opened from the navigation drawer: topic checkboxes, the
 * push-mode buttons, the language choice and the team pickers. Effects are checked on
 * FirebaseMessaging.topics and on the backend's pushTokens, keyed by the FCM token. The open
 * helper selects a drawer row, waits until the container holds the expected fragment class, and
 * returns it. pushSettingsType is set before a drawer row is selected, so that row opens the team
 * picker for that type.
 */
package io.valralor.android.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;

import io.valralor.android.dev.drawer.FragNavigationDrawer;
import io.valralor.android.dev.push.CustomPush.FragCustomPushSelect;
import io.valralor.android.dev.push.Fcm;
import io.valralor.android.dev.settings.FragTopicsTeams;
import io.valralor.android.dev.settings.FragTopicsTeamsCustom;
import io.valralor.android.mwDev.R;

public class SettingsTest extends Backed {
    /**
     * isInstance is false for null, so an empty container keeps waiting rather than passing.
     */
    private static Fragment open(ActMain main, int row, Class<?> screen) {
        main.onNavigationDrawerItemSelected(row);
        waitFor(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void pushModeTopicsAndLanguage() {
        ActMain main = home();
        // Settings is opened only after Fcm reports enabled, so the screen starts with push
        // switched on.
        waitFor(() -> new Fcm(main).checkStatus() == Fcm.STATUS_ENABLED);
        main.onNavigationDrawerItemSelected(FragNavigationDrawer.DRAWER_SETTINGS);
        ViewGroup topics = (ViewGroup) waitForView(main, R.id.settingsTopicNotificationsHolder);
        waitFor(() -> topics.getChildCount() == 2);
        // Two topic rows: News with its subtitle, and Sport.
        assertEquals("News\nLocal news\nSport\n", visibleText(topics));
        CheckBox sport = topics.getChildAt(1).findViewById(R.id.checkbox);
        // The Sport box is flipped from whatever state it had. The equality below then holds in
        // either direction, so the test does not depend on the starting subscription.
        sport.setChecked(!sport.isChecked());
        assertEquals(sport.isChecked(), FirebaseMessaging.topics.contains("android-sport-all"));

        // "None" removes the token from the backend, drops the news topic and hides the
        // live-notification options. "All" then registers the token again and resubscribes.
        main.findViewById(R.id.settingsPushNotificationsNone).performClick();
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> !backend.pushTokens.containsKey(token));
        assertFalse(FirebaseMessaging.topics.contains("android-news"));
        assertEquals(View.GONE, main.findViewById(R.id.settingsLiveNotifications).getVisibility());
        main.findViewById(R.id.settingsPushNotificationsAll).performClick();
        waitFor(() -> backend.pushTokens.containsKey(token));
        assertTrue(FirebaseMessaging.topics.contains("android-news"));

        RadioGroup languages = main.findViewById(R.id.settingsLanguageChoices);
        // Two languages, with the first one checked.
        assertEquals(2, languages.getChildCount());
        assertTrue(((RadioButton) languages.getChildAt(0)).isChecked());
        assertEquals("Hrvatski", ((RadioButton) languages.getChildAt(1)).getText().toString());
        languages.getChildAt(1).performClick();
        // peekNextStartedActivity leaves the Intent in place, so nextStarted below still gets the
        // restart.
        waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent restart = nextStarted();
        assertEquals(ActMain.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so the home screen is rebuilt in the new language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("hr", App.getLocale());
        // The locale is put back to "en" so later tests do not run in Croatian.
        App.setLocale("en");
    }

    /**
     * Returns the view once the activity has one with this id.
     */
    static View waitForView(ActMain main, int id) {
        waitFor(() -> main.findViewById(id) != null);
        return main.findViewById(id);
    }

    @Test
    public void teamPickersSubscribeTheirTopics() {
        ActMain main = home();
        // With the default pushSettingsType, this drawer row opens FragCustomPushSelect.
        open(main, FragNavigationDrawer.DRAWER_CUSTOM_PUSH_SETTINGS, FragCustomPushSelect.class);
        RecyclerView teams = (RecyclerView) waitForView(main, R.id.notification_categories_list);
        waitFor(() -> teams.getChildCount() == 2);
        assertEquals("City FC\nHarbour United\n", visibleText(teams));
        // Choosing a team subscribes both its topic and its live topic, and shows a check mark. A
        // second click unsubscribes the team topic.
        teams.getChildAt(0).performClick();
        assertTrue(FirebaseMessaging.topics.contains("android-team-city"));
        assertTrue(FirebaseMessaging.topics.contains("android-team-city-live"));
        android.widget.ImageView check = teams.getChildAt(0).findViewById(R.id.notification_category_check);
        assertTrue("a chosen team shows its check mark", check.isShown() && check.getDrawable() != null);
        teams.getChildAt(0).performClick();
        assertFalse(FirebaseMessaging.topics.contains("android-team-city"));

        // Type 1 makes the same drawer row open FragTopicsTeamsCustom instead.
        main.pushSettingsType = 1;
        open(main, FragNavigationDrawer.DRAWER_CUSTOM_PUSH_SETTINGS, FragTopicsTeamsCustom.class);
        RecyclerView custom = (RecyclerView) waitForView(main, R.id.list);
        waitFor(() -> custom.getChildCount() == 2);
        // The second row subscribes Harbour United's topic.
        custom.getChildAt(1).performClick();
        assertTrue(FirebaseMessaging.topics.contains("android-team-harbour"));

        open(main, FragNavigationDrawer.DRAWER_SETTINGS, FragTopicsTeams.class);
        RecyclerView settings = (RecyclerView) waitForView(main, R.id.list);
        // The settings list has five rows, and the first is the master push checkbox.
        waitFor(() -> settings.getChildCount() == 5);
        assertEquals(main.getString(R.string.settings_push_notifications), ((CheckBox) settings.getChildAt(0)).getText().toString());
        ((CheckBox) settings.getChildAt(0)).setChecked(false);
        assertFalse(FirebaseMessaging.topics.contains("android-team-harbour"));
        ((CheckBox) settings.getChildAt(3)).setChecked(true);
        assertTrue(((CheckBox) settings.getChildAt(3)).getText().toString().equals("City FC"));
    }
}
