/*
 * Shows the storefront sections as swipeable ViewPager pages with an optional tab strip. onCreate
 * creates the pager adapter and starts getSections, and onCreateView wires up the pager and tabs.
 * showSections fills the adapter each time the base class delivers sections and then treats page 0
 * as selected. Every page change sends a screen view, reports the category id to the host activity
 * through OnTabStorefrontInteractionListener, notifies that page's FragSectionTab and tints the
 * tab indicator. Pages can ask to jump to another category through onSelectCategory.
 */
package io.valralor.android.dev.storefront;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.moments.Section;
import io.valralor.android.dev.section.FragSectionTab;
import io.valralor.android.dev.ui.LockableViewPager;
import io.valralor.android.mwDev.R;

import java.lang.reflect.Field;

/**
 * Activities containing this fragment MUST implement the {@link OnTabStorefrontInteractionListener}
 * interface to handle interaction events from switching pages.
 */
public class FragStorefrontTabs extends FragStorefrontBase implements FragSectionTab.OnSelectCategoryListener {
    private static final String TAG = "FragStorefrontTabs";

    /**
     * Set in onAttach and cleared in onDetach, so tab changes are reported only while attached.
     */
    private OnTabStorefrontInteractionListener mListener;

    private AdapterStorefrontTabs adapter;
    /**
     * Typed as ViewGroup because the layout's tabs view may not be a TabLayout; custom tab views
     * and the indicator color apply only when it is.
     */
    private ViewGroup tabLayout;

    private LockableViewPager mViewPager;

    /**
     * @return Category id of the section tagged as social-feed, or null
     */
    public String getSocialCategory() {
        // Returns the category id of the first section whose key is social-feed; sections must
        // already be loaded.
        for (Section item: sections.items) {
            if (item.key != null && item.key.equals("social-feed")) {
                return item.categoryId;
            }
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before getSections, because the cache path can call showSections immediately and
        // showSections fills this adapter.
        adapter = new AdapterStorefrontTabs(getChildFragmentManager());
        // Runs before any view exists, so showSections must handle a null tabLayout; onCreateView
        // later shows the tabs if the adapter already has items.
        getSections();
    }

    protected void showSections() {
        adapter.setItems(sections.items);
        setCustomTabs();
        // ViewPager does not fire onPageSelected for the page shown first, so page 0's analytics,
        // listener call and indicator color are applied here.
        onPagerPageChanged(0);
        if (tabLayout != null && !App.getContext().getResources().getBoolean(R.bool.storefront_tabs_hide)) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setCustomTabs() {
        if (tabLayout == null) {
            return;
        }
        if (tabLayout instanceof TabLayout) {
            try {
                setTabIndicatorColor(0);
                for (int i = 0; i < ((TabLayout) tabLayout).getTabCount(); i++) {
                    TabLayout.Tab tab = ((TabLayout) tabLayout).getTabAt(i);
                    // Tag 1 marks tabs that already have the custom view, so repeated calls from
                    // initPager and showSections only fill tabs that are new.
                    if (tab != null && tab.getTag() == null) {
                        tab.setCustomView(adapter.getTabView(i, getActivity()));
                        tab.setTag(1);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    public String getFirstSectionId() {
        if (sections != null && sections.items.size() > 0) {
            return sections.items.get(0).categoryId;
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

        mViewPager = rootView.findViewById(R.id.page_container);

        // storefront_swipe set to false locks swiping, so pages change only through tabs or code.
        boolean lock = !getResources().getBoolean(R.bool.storefront_swipe);
        mViewPager.setSwipeLocked(lock);

        tabLayout = rootView.findViewById(R.id.tabs);

        // Covers sections that were shown from the cache during onCreate, before this view
        // existed, when showSections could not make the tabs visible.
        if ( adapter.hasItems() ) {
            tabLayout.setVisibility(View.VISIBLE);
        }

        // By Clicking Storefront Icons, go to 1st section tab
        setIconClickScrollToFirstItem();

        // Checked after the visibility change above, so the hide flag always wins.
        if( App.getContext().getResources().getBoolean(R.bool.storefront_tabs_hide) ) {
            tabLayout.setVisibility(View.GONE);
        }

        initPager();


        return rootView;
    }

    /**
     * Scrolls fragment to first Tab in View pager by clicking on ActionBar Logo
     */
    private void setIconClickScrollToFirstItem ( ) {
        // Attaches only when the action bar view is an AppCompat Toolbar that already has a logo
        // view; otherwise nothing happens. Any reflection error is printed and ignored.
        if ( getActivity() != null ) {
            View logoView = null;
            View actionBar = getActivity().getWindow().getDecorView().findViewById(R.id.action_bar);
            if (actionBar instanceof androidx.appcompat.widget.Toolbar){
                try {
                    // The logo view is a private field of Toolbar, read through reflection
                    Field f = actionBar.getClass().getDeclaredField("mLogoView");
                    f.setAccessible(true);
                    logoView = (ImageView) f.get(actionBar);

                    if (logoView != null) {
                        logoView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            mViewPager.setCurrentItem(0);
                                                        }
                                                    }
                        );
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void initPager () {
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(adapter);

        // setupWithViewPager creates the tabs from the adapter's page titles, which is why
        // setCustomTabs runs afterwards.
        if (tabLayout instanceof TabLayout) {
            ((TabLayout) tabLayout).setupWithViewPager(mViewPager);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                onPagerPageChanged(position);
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        setCustomTabs();
    }

    private void onPagerPageChanged(int position) {
        // All steps share one try: a missing section, an index past the list or a page that is not
        // a FragSectionTab only logs an error, and the remaining steps are skipped.
        try {
            sendScreenView(position);
            onTabChanged(sections.items.get(position).categoryId);
            FragSectionTab fragSectionTab = (FragSectionTab) adapter.getItem(position);
            fragSectionTab.onSelected();
            fragSectionTab.setOnSelectCategoryListener(this);
            setTabIndicatorColor(position);
        } catch (Exception e) {
            Log.e(TAG, "error onPagerPageChanged - " + e.getMessage());
        }
    }

    private void setTabIndicatorColor(int position) {
        // The color must be in a format Color.parseColor accepts, such as #RRGGBB; a null or empty
        // color leaves the indicator unchanged.
        String color = sections.items.get(position).color;
        if (tabLayout instanceof TabLayout && !TextUtils.isEmpty(color)) {
            ((TabLayout) tabLayout).setSelectedTabIndicatorColor(
                    Color.parseColor(sections.items.get(position).color)
            );
        }
    }

    private void onTabChanged(String id) {
        if (mListener != null) {
            mListener.onStorefrontTabChangedInteraction(id);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; attaching to any other context fails at
        // once.
        if (context instanceof OnTabStorefrontInteractionListener) {
            mListener = (OnTabStorefrontInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement interaction listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSelectCategory(String id) {
        for (int i = 0; i < sections.items.size(); i++) {
            Section section = sections.items.get(i);
            if (section.categoryId.equalsIgnoreCase(id)) {
                final int position = i;
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(position);
                    }
                }, 10);
                return;
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnTabStorefrontInteractionListener {
        void onStorefrontTabChangedInteraction(String id);
    }

    private void sendScreenView(int position) {
        // Needs a page title for the position; with no items, no title or no activity, nothing is
        // logged.
        if( adapter!= null && adapter.hasItems() && getActivity() != null && adapter.getPageTitle(position) != null ){

            logAnalytics(adapter.getPageTitle(position).toString());

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the current page's screen view again on resume, but only once the pager has child
        // page views, so nothing is logged before any page exists.
        if (mViewPager.getChildCount() > 0) {
            sendScreenView(mViewPager.getCurrentItem());
        }
    }

}
