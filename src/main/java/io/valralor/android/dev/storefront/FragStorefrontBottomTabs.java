/*
 * Shows the storefront sections as a bottom navigation bar whose buttons swap a child fragment
 * into a container. onCreateView finds the bar and starts getSections. Each time the base class
 * delivers new sections, showSections rebuilds the bar's items and its listener. Selecting a
 * button shows that section as a FragSectionTab, and the bar's showMore callback shows
 * FragStorefrontBottomTabsMore with the items it passes.
 */
package io.valralor.android.dev.storefront;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.R;

import io.valralor.android.dev.models.moments.Section;
import io.valralor.android.dev.section.FragSectionTab;
import io.valralor.android.dev.ui.BottomNavigationView;

import java.util.ArrayList;

public class FragStorefrontBottomTabs extends FragStorefrontBase {

    private BottomNavigationView bottomNavigationView;

    @Override
    protected void showSections() {
        // Cleared first because showSections can run twice, once for the cache and once for the
        // network result, so the second call rebuilds the bar rather than adding to it.
        bottomNavigationView.clear();
        for (int i = 0; i < sections.items.size(); i++) {
            Section item = sections.items.get(i);
            bottomNavigationView.addItem(item);
        }

        bottomNavigationView.setVisibility(View.VISIBLE);
        bottomNavigationView.setListener(new BottomNavigationView.ButtonNavigationListener() {
            @Override
            public void onSelected(int position) {
                // Reads sections.items when the button is tapped, so it always uses the latest
                // list.
                Section section = sections.items.get(position);
                showSection(section);
            }

            @Override
            public void showMore(ArrayList<Section> items) {
                FragStorefrontBottomTabs.this.showMore(items);
            }
        });
    }

    private void showMore (ArrayList<Section> items) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // R in this file is the material library's R, so this container id comes from it; the
        // layout and bottom navigation ids use the app's R by its full name.
        transaction.replace(R.id.container,
                FragStorefrontBottomTabsMore.getInstance(items),
                "FragStorefrontBottomTabsMore"
        ).commit();
    }

    /**
     * Passes the section's fields as string arguments; the title is also the fragment tag and the
     * analytics screen name. replace removes whichever child was shown before, including the More
     * list.
     */
    private void showSection (Section section) {
        FragSectionTab fragSectionTab = new FragSectionTab();
        Bundle bundle = new Bundle();
        bundle.putString("title", section.title);
        bundle.putString("id", section.categoryId);
        bundle.putString("type", section.type);
        bundle.putString("url", section.url);
        bundle.putString("css", section.css);

        fragSectionTab.setArguments(bundle);

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragSectionTab, section.title).commit();

        logAnalytics(section.title);
    }

    /**
     * Mandatory Empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragStorefrontBottomTabs () {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(io.valralor.android.mwDev.R.layout.fragment_bottom_tabs, container, false);

        bottomNavigationView = rootView.findViewById(io.valralor.android.mwDev.R.id.bottom_navigation);

        // Started only after bottomNavigationView is set, because the cache path calls
        // showSections synchronously and showSections uses the bar.
        getSections();

        return rootView;
    }
}
