/*
 * Shows one FragSectionTab for the section id passed in the intent. createInstance starts the
 * screen for a result, so closeActivityNotLoggedIn can tell the caller that login is needed. While
 * resumed, the activity listens on the app event bus and forwards left-menu-open events to
 * onNavigationDrawerItemSelected.
 */
package io.valralor.android.dev.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import io.valralor.android.dev.App;
import io.valralor.android.dev.events.EventLeftMenuOpen;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.mwDev.R;

public class ActSection extends CustomActivity implements FragSectionTab.OnWebFragmentInteractionListener{

    private static final String TAG = "ActSection";

    /**
     * Intent extra key for the section id read in onCreate.
     */
    public static final String ARG_ID = "id";

    public static final int ACTIVITY_SECTION_REQUEST = 61201;
    public static final String ACTIVITY_SECTION_RESULT_LOGIN = "login";

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The caller uses
     * request code 61201 to recognise the result.
     */
    public static void createInstance(Context context, String id){
        Intent i = new Intent(context, ActSection.class);
        i.putExtra(ARG_ID, id);
        ((Activity)context).startActivityForResult(i, ACTIVITY_SECTION_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);

        ActionBar actionBar=getSupportActionBar();
        // The logo appears only when the header_logo resource flag is true.
        if(getResources().getBoolean(R.bool.header_logo)) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.ic_logo);
        }
        if(!getResources().getBoolean(R.bool.header_app_name))
            actionBar.setDisplayShowTitleEnabled(false);

        // Without extras no fragment is added and the container stays empty.
        if(getIntent().getExtras() != null){
            String id = getIntent().getExtras().getString(ARG_ID);

            try{
                // Only the id varies. The other arguments are fixed for every section opened here.
                FragSectionTab sectionItem = FragSectionTab.newInstance("title", id, "content-list", "","");
                sectionItem.onSelected();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container_section, sectionItem);
                transaction.commit();
            }
            catch(Exception e){
                // A failure is only logged. The activity stays open with an empty container.
                Log.e(TAG, "error loading section: " + e.toString());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                // The Up button behaves like Back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivityNotLoggedIn(){
        Intent i = new Intent();
        // The caller receives RESULT_OK with "message" set to "login".
        i.putExtra("message", ACTIVITY_SECTION_RESULT_LOGIN);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onWebFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps Otto registrations paired, since
        // Otto rejects a second registration of the same object. Events then arrive only while the
        // screen is in the foreground.
        App.bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.bus.unregister(this);
    }

    @Subscribe
    public void handleSideMenuLinkEvent(EventLeftMenuOpen event){
        // The event's drawer position is passed straight to the drawer selection handler.
        onNavigationDrawerItemSelected(event.getDrawerItemPosition());
    }
}
