/*
 * Base activity that applies the App locale when the context is attached, on create and on every
 * resume. It also sets an optional action bar background and logs an analytics event when opened
 * with the notification SOUND extra. It offers a font-size chooser whose choice is saved in the
 * default SharedPreferences and posted on App.bus. Subclasses call setupLogo once the action bar
 * exists, and logo clicks return to ActMain.
 */
package io.valralor.android.dev.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.App;
import io.valralor.android.dev.drawer.FragNavigationDrawer;
import io.valralor.android.dev.mySaved.FragAuthorizedMyIssues;
import io.valralor.android.dev.push.ReceivingService;
import io.valralor.android.dev.utils.FONT_SIZE;
import io.valralor.android.dev.utils.FirebaseAnalytics;
import io.valralor.android.mwDev.R;

import java.lang.reflect.Field;
import java.util.Locale;

public class CustomActivity extends AppCompatActivity {
    private static final String TAG = "CustomActivity";
    private static final String PREFERENCES_KEY_FONT_SIZE = "FONT_SIZE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate so resources loaded during creation use it.
        setLocale();
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // This runs after super.onCreate; if there is no support action bar, the exception is
        // caught and logged.
        actionBarSetBackground();

        if(getIntent().getExtras() != null){
            // The presence of the SOUND key is taken to mean the activity was opened from a
            // notification.
            if(getIntent().getExtras().containsKey(ReceivingService.SOUND)){
                FirebaseAnalytics.logEvent(this, "notification_open");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on resume so a locale changed in another screen takes effect on return.
        setLocale();
    }

    private void actionBarSetBackground(){
        if(getResources().getBoolean(R.bool.actionbar_background_image)){
            try {
                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
            }catch (Exception e){
                Log.e(TAG, "can't set actionbar background");
            }
        }
    }

    private void setLocale(){
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(App.getLocale());
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the app language before it is attached, so the
        // activity's resources use that language from the start.
        base = LanguageManager.setLanguage(base, App.getLocale());
        super.attachBaseContext(base);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_font_size){
            showFontSizeControls();
            return true;
        }
        // Any item other than font size goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void showFontSizeControls() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle(R.string.font_size_title)
                .setSingleChoiceItems(FONT_SIZE.getFontSizesNames(getResources()), FONT_SIZE.getIndex(getResources(), getSelectedFont()), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setFont(FONT_SIZE.getFontSizes(getResources())[which]);
                    }
                });
        alertDialogBuilder.show();
    }

    public FONT_SIZE getSelectedFont() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to NORMAL when nothing is stored; setFont stores the enum name, so valueOf
        // reads back exactly what was written.
        return FONT_SIZE.valueOf(prefs.getString(PREFERENCES_KEY_FONT_SIZE, FONT_SIZE.NORMAL.name()));
    }

    public void setFont(FONT_SIZE size) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() writes in the background, and the FONT_SIZE value is posted at once so
        // subscribers can resize without reading preferences.
        prefs.edit().putString(PREFERENCES_KEY_FONT_SIZE, size.name()).apply();
        App.bus.post(size);
    }

    protected void setupLogo() {
        if (getResources().getBoolean(R.bool.header_logo)) {
            ActionBar actionbar = getSupportActionBar();
            // The centered logo is a custom action bar view, so its image is found by id after
            // setCustomView.
            if (getResources().getBoolean(R.bool.header_logo_center)) {
                actionbar.setDisplayShowCustomEnabled(true);
                actionbar.setCustomView(R.layout.actionbar_center_logo);

                View imageView = findViewById(R.id.img_logo);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onLogoClick();
                    }
                });
            } else {
                actionbar.setDisplayShowHomeEnabled(true);
                // Otherwise the logo is shown as the action bar icon in the home slot.
                actionbar.setIcon(R.drawable.ic_logo);

                View actionBar = this.getWindow().getDecorView().findViewById(
                        R.id.action_bar);

                if (actionBar instanceof Toolbar) {
                    try {
                        // the toolbar's logo view is private, so it is reached by reflection
                        Field logoView = actionBar.getClass()
                                .getDeclaredField("mLogoView");
                        logoView.setAccessible(true);
                        ImageView iv = (ImageView) logoView.get(actionBar);
                        // With no logo view the method returns and logo clicks do nothing.
                        if (iv == null) {
                            return;
                        }
                        iv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onLogoClick();
                            }
                        });
                    } catch (Exception e) {
                        // A reflection failure is only printed, and the logo stays without a click
                        // handler.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only DRAWER_AUTHORIZED_CONTENT is handled; every other position does nothing here.
     */
    protected void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case FragNavigationDrawer.DRAWER_AUTHORIZED_CONTENT:
                // The screen opens through ActForFragment, hosting FragAuthorizedMyIssues.
                ActForFragment.start(this, FragAuthorizedMyIssues.class);
                return;
        }
    }

    protected void onLogoClick() {
        // In ActMain a logo click does nothing; elsewhere ActMain starts in a new task that clears
        // the existing back stack.
        if (!(this instanceof ActMain)) {
            Intent myIntent = new Intent(this, ActMain.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(myIntent);
        }
    }

}
