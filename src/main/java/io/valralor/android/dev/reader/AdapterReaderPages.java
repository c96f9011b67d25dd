/*
 * Builds every reader page up front. Each addPage call creates a FragReaderPage whose arguments
 * hold the page number and the surface size current at that moment. The pager then fetches those
 * fragments from the list by index.
 */
package io.valralor.android.dev.reader;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

class AdapterReaderPages extends FragmentStatePagerAdapter {

    private static final String TAG = "AdapReaderPages";

    /**
     * These stay 0 until setSurfaceWidthAndHeight is called. They must be set before addPage,
     * because each page copies them into its arguments when it is created.
     */
    private int surfaceWidth = 0, surfaceHeight = 0;

    private final List<Fragment> fragments = new ArrayList<>();

    public AdapterReaderPages(FragmentManager fm) {
        super(fm);
    }

    public void setSurfaceWidthAndHeight(int surfaceWidth, int surfaceHeight) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
    }

    public void addPage(int position) {
        FragReaderPage page = new FragReaderPage();
        Bundle args = new Bundle();
        // The pager index is the list position, not this value. The two agree only when pages are
        // added in order as 0, 1, 2 and so on.
        args.putInt("pageNumber", position);
        args.putInt("surfaceWidth", surfaceWidth);
        args.putInt("surfaceHeight", surfaceHeight);
        page.setArguments(args);
        fragments.add(page);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
