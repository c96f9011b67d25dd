/*
 * Pager adapter that turns a list of sections into one FragSectionTab page per section. setItems
 * replaces the sections and rebuilds the page list, giving each page its section's title, id,
 * type, url and css as arguments, and then notifies the pager. items and fragments stay
 * index-aligned, so getItem and getPageTitle read the same position. getTabView builds a custom
 * tab view that shows the page title.
 */
package io.valralor.android.dev.storefront;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.valralor.android.dev.models.moments.Section;
import io.valralor.android.dev.section.FragSectionTab;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Erzeugt die dynamischen Tabs aus den "sections". Repräsentiert jede
 * einzelne Section über ein eigenes FragSectionTab.
 */

public class AdapterStorefrontTabs extends FragmentStatePagerAdapter {

    private static final String TAG = "AdapterStorefrontTabs";

    /**
     * Starts empty, so before setItems hasItems returns false and getCount returns 0.
     */
    private ArrayList<Section> items = new ArrayList<>();

    /** Repräsentiert für jeden Eintrag in {@link #items} ein FragSectionTab */
    private List<Fragment> fragments = new ArrayList<>();

    public AdapterStorefrontTabs(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /** Initialisiert die Adapter und befüllt die Liste der anzuzeigenden Fragmente. */
    public void setItems(ArrayList<Section> items) {
        this.items = items;

        // Old pages are dropped, so each call creates fresh fragments.
        fragments.clear();

        for (Section section : this.items) {

            FragSectionTab tab = new FragSectionTab();

            Bundle bundle = new Bundle();
            bundle.putString("title", section.title);
            bundle.putString("id", section.categoryId);
            bundle.putString("type", section.type);
            bundle.putString("url", section.url);
            bundle.putString("css", section.css);

            tab.setArguments(bundle);

            fragments.add(tab);
            // The tab for the first section is marked selected as soon as it is created.
            if (this.items.indexOf(section) == 0) {
                tab.onSelected();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return (fragments == null ? 0 : fragments.size());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads from items, which shares its indices with fragments.
        return items.get(position).title;
    }

    View getTabView(int position, Context context) {
        // Erzeugt für jeden Tab ein eigenes View und setzt
        // den Titel als Text.
        View v = LayoutInflater.from(context).inflate(R.layout.tab_title, null);
        TextView txttab = v.findViewById(R.id.tab_title_text);
        txttab.setText(getPageTitle(position));
        return v;
    }

    boolean hasItems() {
        return !items.isEmpty();
    }
}
