/*
 * Builds and drives a navigation drawer list. onCreate puts the home item in a shared list, then
 * asks the backend for a category list through Volley; on success or failure it appends the
 * configured built-in, custom and backend items and refreshes the adapter. Every item carries a
 * section id, and a tap or selectItem records the row, checks it, closes the drawer and hands that
 * id to the host activity, which must implement NavigationDrawerCallbacks. The host must also call
 * setUp with its DrawerLayout to bind the action bar toggle. Backend items get ids from 1000
 * upward, and the getters map such an id back to the parsed DrawerItem.
 */
package io.valralor.android.dev.drawer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.drawerFromAPI.DrawerItem;
import io.valralor.android.dev.models.drawerFromAPI.DrawerItems;
import io.valralor.android.dev.models.jsonRPC.EntityJsonRpcResponse;
import io.valralor.android.dev.utils.DrawableUtils;
import io.valralor.android.dev.workers.CommError;
import io.valralor.android.dev.workers.Downloader;
import io.valralor.android.dev.workers.ProtectedRequest;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.List;

public class FragNavigationDrawer extends Fragment {
    /**
     * Section ids for built-in entries; they are stored as DrawerMenuItem ids and passed to
     * NavigationDrawerCallbacks when that row is selected.
     */
    public static final int DRAWER_STOREFRONT = 10;
    public static final int DRAWER_USER = 11;
    public static final int DRAWER_SETTINGS = 12;
    public static final int DRAWER_HELP = 13;
    public static final int DRAWER_TERMS = 14;
    public static final int DRAWER_PRIVACY = 15;
    public static final int DRAWER_CONTACT = 16;
    public static final int DRAWER_ABOUT = 17;
    public static final int DRAWER_OFFLINE = 18;
    public static final int DRAWER_FOLLOW_US = 19;
    public static final int DRAWER_MARKETING = 20;
    public static final int DRAWER_CUSTOM_PUSH_SETTINGS = 21;
    public static final int DRAWER_AUTHORIZED_CONTENT = 22;
    public static final int DRAWER_SHARE_APP = 23;

    /**
     * Ids for the configurable custom entries; each one is added only when its matching url string
     * resource is non-empty.
     */
    public static final int DRAWER_CUSTOM_h1 = 101;
    public static final int DRAWER_CUSTOM_h2 = 102;
    public static final int DRAWER_CUSTOM_h3 = 103;
    public static final int DRAWER_CUSTOM_u1 = 201;
    public static final int DRAWER_CUSTOM_u2 = 202;
    public static final int DRAWER_CUSTOM_u3 = 203;
    public static final int DRAWER_CUSTOM_u4 = 204;
    public static final int DRAWER_CUSTOM_u5 = 205;

    /**
     * Backend items get consecutive ids starting here, in the order the backend returned them, so
     * an id minus this value is the index into drawerItemsFromAPI.items.
     */
    public static final int DRAWER_API_ITEMS_START = 1000;
    private static final String TAG = "FragNavigationDrawer";

    private boolean drawerLoadFromAPI = true;
    /**
     * Row index of the last selection, kept so onCreateView can check that row again when the list
     * view is created after selectItem has run.
     */
    private int selectedPosition = 0;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private AdapterDrawer adapter;

    /**
     * The adapter holds this same list instance, so adding to it here and then calling
     * notifyDataSetChanged updates the visible rows.
     */
    private List<DrawerMenuItem> list;

    private Downloader downloader;
    /**
     * Null until a backend response parses; the backend item getters index into its items.
     */
    private DrawerItems drawerItemsFromAPI;

    public FragNavigationDrawer() {
    }
    

    /**
     * LIFECYCLE
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //setup intial data
        list = new ArrayList<>();
        // getContext is available here because onAttach has already run, and AdapterDrawer needs
        // it to be the Activity.
        adapter = new AdapterDrawer(getContext(), R.layout.drawer_item, list);
        
        createBasicItems();
        // Fires the callback for DRAWER_STOREFRONT at startup; mCallbacks is already set by
        // onAttach, but the list view and drawer layout don't exist yet, so only the stored
        // position and the callback take effect.
        selectFirstItem();
        downloader = Downloader.getInstance(getActivity());

        //load from api
        loadItemsFromAPI();
    }

    /**
     * Position 0 is the home item, because createBasicItems adds it before any other entry.
     */
    public boolean isFirstItemSelected(){
        return selectedPosition == 0;
    }

    public void selectFirstItem(){
       selectItem(0, DRAWER_STOREFRONT);
    }

    /**
     * DRAWER INITIALIZATION
     */
    
    private void createBasicItems(){
        // The home entry is created right away, so the drawer has at least one row before the
        // backend answers.
        DrawerMenuItem item = new DrawerMenuItem(DRAWER_STOREFRONT, getString(R.string.drawer_home), ContextCompat.getDrawable(getActivity(), R.drawable.ic_home_24dp));
        list.add(item);

        adapter.notifyDataSetChanged();
    }
    
    private void loadItemsFromAPI(){
        // Appends the getcategories path, with ap=left_menu and the app locale as lang, to the
        // backend base url.
        String url = getResources().getString(R.string.url_backend) + "getcategories?ap=left_menu&lang=" + App.getLocale();

        ProtectedRequest request = new ProtectedRequest<EntityJsonRpcResponse>(url, Request.Method.GET, null, null, new Response.Listener<EntityJsonRpcResponse>() {
            @Override
            public void onResponse(EntityJsonRpcResponse response) {
                // A response without a result carries an error code; only a toast is shown and
                // createMiscItems is not called, so the drawer keeps just the home item.
                if(response.result == null){
                    Toast.makeText(App.getContext(), CommError.errorCodeToString(response.error.code), Toast.LENGTH_LONG).show();
                    return;
                }else {
                    parseItemsFromAPI(response.result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(App.getContext(), CommError.volleyErrorToString(error), Toast.LENGTH_LONG).show();
                // A network or HTTP failure still builds the locally configured entries, just
                // without any backend items.
                createMiscItems();
            }
        } );
        // Volley retry policy: 7500 ms initial timeout, 2 retries and backoff 1.5. Each retry adds
        // the timeout times 1.5, so the three attempts wait 7500, 18750 and 46875 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(7500, 2, 1.5f));
        downloader.add(request);
    }
            
    /**
     * Parses the JSON-RPC result into DrawerItems, then appends the remaining entries. If parsing
     * throws, drawerItemsFromAPI keeps its earlier value, normally null, and the entries are
     * appended without backend items.
     */
    private void parseItemsFromAPI(JsonElement result){
        Gson gson = new Gson();
        try {
            drawerItemsFromAPI = gson.fromJson(result, DrawerItems.class);

            //create other items
            createMiscItems();

        } catch (Exception e){
            Log.e(TAG, "json error: " + e.toString() + " " + e.getLocalizedMessage() + " " + e.getStackTrace().toString());

            //create other items
            createMiscItems();

        }
    }    
    
    /**
     * Appends each configured entry after the home item in a fixed order: custom header links,
     * offline, authorized content, user, settings if placed before backend items, backend items,
     * custom url links, custom push settings, settings if placed after, then help, terms, privacy,
     * contact, marketing, about, follow us and share app.
     */
    private void createMiscItems() {
        DrawerMenuItem item;

        // Returns when the fragment is no longer attached, because every step below reads
        // resources through the context.
        if(getContext() == null){
            return;
        }

        //=================== CUSTOM MENU ======================//

        Drawable drawable;

        //header url 1
        if(!getResources().getString(R.string.drawer_custom_h1_url).equals("")) {
            // An empty url string resource turns the entry off; otherwise its title and icon come
            // from the matching resources.
            drawable = getResources().getDrawable(R.drawable.drawer_custom_h1_icon);
            item = new DrawerMenuItem(DRAWER_CUSTOM_h1, getString(R.string.drawer_custom_h1_title), drawable);
            list.add(item);
        }

        if(!getResources().getString(R.string.drawer_custom_h2_url).equals("")) {
            drawable = getResources().getDrawable(R.drawable.drawer_custom_h2_icon);
            item = new DrawerMenuItem(DRAWER_CUSTOM_h2, getString(R.string.drawer_custom_h2_title), drawable);
            list.add(item);
        }

        if(!getResources().getString(R.string.drawer_custom_h3_url).equals("")) {
            drawable = getResources().getDrawable(R.drawable.drawer_custom_h3_icon);
            item = new DrawerMenuItem(DRAWER_CUSTOM_h3, getString(R.string.drawer_custom_h3_title), drawable);
            list.add(item);
        }
        //=====================================================//

        //=================== OFFLINE ======================//
        if(App.saveSupport) {
            // Added only when the app-wide saveSupport flag is set.
            item = new DrawerMenuItem(DRAWER_OFFLINE, getString(R.string.drawer_issues), ContextCompat.getDrawable(getContext(), R.drawable.ic_cloud_download_24dp));
            list.add(item);
        }
        //=====================================================//

        //=================== PROTECTED CONTENT ======================//
        if(getResources().getBoolean(R.bool.drawer_authorized_content)) {
            item = new DrawerMenuItem(DRAWER_AUTHORIZED_CONTENT, getString(R.string.drawer_authorized_content), ContextCompat.getDrawable(getContext(), R.drawable.authorized_content));
            list.add(item);
        }
        //=====================================================//

        //=================== USER ======================//
        if(getResources().getBoolean(R.bool.drawer_user)) {
            item = new DrawerMenuItem(DRAWER_USER, getString(R.string.drawer_user), ContextCompat.getDrawable(getContext(), R.drawable.ic_account_box_24dp));
            list.add(item);
        }
        //=====================================================//

        //=================== SETTINGS ======================//
        if(getResources().getBoolean(R.bool.settings_before_api_items) && getResources().getBoolean(R.bool.settings_screen_enabled)){
            // This block and the one after the custom links depend on opposite values of
            // settings_before_api_items. Settings therefore appears once, either before or after
            // the backend items, and only when settings_screen_enabled is true.
            item = new DrawerMenuItem(DRAWER_SETTINGS, getString(R.string.drawer_settings), ContextCompat.getDrawable(getContext(), R.drawable.ic_settings_24dp));
            list.add(item);
        }
        //=====================================================//

        //=================== API SECTIONS ======================//
        int itemId = DRAWER_API_ITEMS_START;
        // Skipped when parsing failed or the backend sent an empty list. Each item's icon is
        // looked up by the name the backend supplied; for example, three items get ids 1000, 1001
        // and 1002.
        if (drawerItemsFromAPI != null && drawerItemsFromAPI.items.size() > 0) {
            for (DrawerItem drawerItem : drawerItemsFromAPI.items) {
                item = new DrawerMenuItem(itemId, drawerItem.title, DrawableUtils.getDrawableByName(getActivity(), drawerItem.icon));
                list.add(item);
                itemId++;
            }
        }
        //=====================================================//

        //=================== CUSTOM MENU PART 2 ======================//
        //url 1
        if(!getResources().getString(R.string.drawer_custom_u1_url).equals("")) {
            // These custom links have no icon, so AdapterDrawer hides the icon view for them.
            item = new DrawerMenuItem(DRAWER_CUSTOM_u1, getString(R.string.drawer_custom_u1_title), null);
            list.add(item);
        }

        //url 2
        if(!getResources().getString(R.string.drawer_custom_u2_url).equals("")) {
            item = new DrawerMenuItem(DRAWER_CUSTOM_u2, getString(R.string.drawer_custom_u2_title), null);
            list.add(item);
        }

        //url 3
        if(!getResources().getString(R.string.drawer_custom_u3_url).equals("")) {
            item = new DrawerMenuItem(DRAWER_CUSTOM_u3, getString(R.string.drawer_custom_u3_title), null);
            list.add(item);
        }

        //url 4
        if(!getResources().getString(R.string.drawer_custom_u4_url).equals("")) {
            item = new DrawerMenuItem(DRAWER_CUSTOM_u4, getString(R.string.drawer_custom_u4_title), null);
            list.add(item);
        }

        //url 5
        if(!getResources().getString(R.string.drawer_custom_u5_url).equals("")) {
            item = new DrawerMenuItem(DRAWER_CUSTOM_u5, getString(R.string.drawer_custom_u5_title), null);
            list.add(item);
        }
        //=====================================================//

        if(getResources().getBoolean(R.bool.push_notifications_custom_enabled)){
            item = new DrawerMenuItem(DRAWER_CUSTOM_PUSH_SETTINGS, getString(R.string.drawer_notifications_custom), ContextCompat.getDrawable(getContext(), R.drawable.ic_my_notifications));
            list.add(item);
        }

        //=================== SETTINGS ======================//
        if(!getResources().getBoolean(R.bool.settings_before_api_items) && getResources().getBoolean(R.bool.settings_screen_enabled)){
            item = new DrawerMenuItem(DRAWER_SETTINGS, getString(R.string.drawer_settings), ContextCompat.getDrawable(getContext(), R.drawable.ic_settings_24dp));
            list.add(item);
        }
        //=====================================================//

        //=================== HELP ======================//
        if(getResources().getInteger(R.integer.storefront_type) != 3) {
            // Added only when storefront_type is not 3 and drawer_help is true.
            if(getResources().getBoolean(R.bool.drawer_help)){
                item = new DrawerMenuItem(DRAWER_HELP, getString(R.string.drawer_help), ContextCompat.getDrawable(getContext(), R.drawable.ic_help_24dp));
                list.add(item);
            }
        }
        //=====================================================//

        //=================== TERMS ======================//
        if(getResources().getBoolean(R.bool.drawer_terms)){
            item = new DrawerMenuItem(DRAWER_TERMS, getString(R.string.drawer_terms), ContextCompat.getDrawable(getContext(), R.drawable.ic_info_24dp));
            list.add(item);
        }
        //=====================================================//

        //=================== PRIVACY ======================//
        if(getResources().getBoolean(R.bool.drawer_privacy)){
            item = new DrawerMenuItem(DRAWER_PRIVACY, getString(R.string.drawer_privacy), ContextCompat.getDrawable(getContext(), R.drawable.ic_info_24dp));
            list.add(item);
        }
        //=====================================================//

        //=================== CONTACT ======================//
        if(getResources().getBoolean(R.bool.drawer_contact)){
            item = new DrawerMenuItem(DRAWER_CONTACT, getString(R.string.drawer_contact), ContextCompat.getDrawable(getContext(), R.drawable.ic_info_24dp));
            list.add(item);
        }
        //=====================================================//

        //=================== MARKETING ======================//
        if(getResources().getBoolean(R.bool.drawer_marketing)){
            item = new DrawerMenuItem(DRAWER_MARKETING, getString(R.string.drawer_marketing), ContextCompat.getDrawable(getContext(), R.drawable.ic_info_24dp));
            list.add(item);
        }
        //=====================================================//

        //=================== ABOUT ======================//
        if(getResources().getBoolean(R.bool.drawer_about)){
            item = new DrawerMenuItem(DRAWER_ABOUT, getString(R.string.drawer_about), ContextCompat.getDrawable(getContext(), R.drawable.ic_info_24dp));
            list.add(item);
        }
        //=====================================================//

        //=================== FOLLOW US ======================//
        if(getResources().getBoolean(R.bool.drawer_follow_us)){
            item = new DrawerMenuItem(DRAWER_FOLLOW_US, getString(R.string.drawer_follow_us), ContextCompat.getDrawable(getContext(), R.drawable.ic_info_24dp));
            list.add(item);
        }
        //=====================================================//

        //=================== SHARE APP ======================//
        if(getResources().getBoolean(R.bool.drawer_share_app)){
            item = new DrawerMenuItem(DRAWER_SHARE_APP, getString(R.string.drawer_share_app), ContextCompat.getDrawable(getContext(), R.drawable.ic_share_24dp));
            list.add(item);
        }
        //=====================================================//

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, where ListView expects adapter changes to be announced.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * drawerPosition here is the section id from the callback, not the row index: id 1002 reads
     * items.get(2). A successful parse must have happened first.
     */
    public String getCategoryIdForApiItem(int drawerPosition){
        return drawerItemsFromAPI.items.get(drawerPosition - DRAWER_API_ITEMS_START).categoryId;
    }
    
    /**
     * Uses the same id-to-index mapping as getCategoryIdForApiItem and returns the backend title.
     */
    public String getCategoryTitleForApiItem(int drawerPosition){
        return drawerItemsFromAPI.items.get(drawerPosition - DRAWER_API_ITEMS_START).title;
    }
    
    /**
     * Uses the same mapping and returns the item's type string.
     */
    public String getCategoryTypeForApiItem(int drawerPosition){
        return drawerItemsFromAPI.items.get(drawerPosition - DRAWER_API_ITEMS_START).type;
    }
    
    /**
     * Uses the same mapping and returns the whole parsed item.
     */
    public DrawerItem getApiItem(int drawerPosition){
        return drawerItemsFromAPI.items.get(drawerPosition - DRAWER_API_ITEMS_START);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's whole view is this ListView, so the root of the layout must be a
        // ListView.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView supplies the adapter's getItemId as id, so the callback receives the
                // DrawerMenuItem section id rather than the row number.
                selectItem(position, (int) id);
            }
        });

        mDrawerListView.setAdapter(adapter);
        // Restores the check mark for a selection made before the view existed, such as the home
        // item chosen in onCreate.
        mDrawerListView.setItemChecked(selectedPosition, true);
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Call this after the activity's layout holding both views is set. The activity needs a
        // support action bar, otherwise getActionBar returns null below.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // let the action bar's home button act as the drawer toggle
        ActionBar actionBar = getActionBar();
        // The home button becomes the drawer indicator that mDrawerToggle draws and handles.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can finish closing after the fragment is detached, when getActivity
                // would be null.
                if (!isAdded()) {
                    return;
                }

                // Rebuilding the options menu lets onCreateOptionsMenu add or leave out the global
                // menu for the new drawer state.
                getActivity().supportInvalidateOptionsMenu(); 
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); 
            }
        };

        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the indicator syncs after the pending layout pass, once the drawer's
                // restored open or closed state is known.
                mDrawerToggle.syncState();
            }
        });

        // The toggle receives the drawer's slide and state events, which animate the indicator and
        // run the overrides above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Each step is guarded, so this works before onCreateView, before setUp and after onDetach.
     * The callback gets sectionId, not position.
     */
    private void selectItem(int position, int sectionId) {
        selectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(sectionId);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the callbacks interface fails here at attach time instead of on its
            // first selection.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectItem no longer calls into a detached activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the global menu and the global title only while the drawer is open.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes presses of the action bar home button and opens or closes the
        // drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Per the navigation drawer design guidelines, updates the action bar to show the global app 'context', rather than just what's in the current screen.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // With header_logo set, the title is a single space and the bar shows no text; otherwise
        // the app name follows a leading space.
        if(getResources().getBoolean(R.bool.header_logo)){
            actionBar.setTitle(" ");
        } else {
            actionBar.setTitle(" " + App.getAppName());
        }
    }

    private ActionBar getActionBar() {
        // The host must be an AppCompatActivity.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public void closeDrawer() {
        // setUp must have run first, since mDrawerLayout is null before it.
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

}
