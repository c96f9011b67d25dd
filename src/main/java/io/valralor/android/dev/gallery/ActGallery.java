/*
 * A full-screen photo gallery. newIntent packs a parcelable image list and a start index into the
 * intent, onCreate reads them back, and initPages builds one FragGallery per image URL inside a
 * ViewPager. Each page selection calls pageScrolled, which updates the counter and caption labels
 * from the same list. The list must not be null and must hold an entry at the start index, or
 * pageScrolled fails.
 */
package io.valralor.android.dev.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.valralor.android.dev.models.reader.EntityIssuePageMarkersGalleryImage;
import io.valralor.android.dev.ui.CustomActivity;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Galerie fotek
 */

public class ActGallery extends CustomActivity
{
    private static final String ARG_IMAGES = "images";
    private static final String ARG_POSITION = "position";
    private static final String TAG = "ActGallery";

    private int initPosition = 0;
    private ArrayList<EntityIssuePageMarkersGalleryImage> images;
    private TextView captionLabel;
    private TextView numberLabel;

    public static Intent newIntent(final Context context, final int page, final ArrayList<EntityIssuePageMarkersGalleryImage> imgs
    )
    {
        return new Intent(context, ActGallery.class)
            .putExtra(ARG_IMAGES, imgs)
            .putExtra(ARG_POSITION, page);
    }

    /**
     * Creates all page fragments up front and keeps them in a list. getItem returns a stored one
     * instead of building a new one.
     */
    private class GalleryAdapter extends FragmentStatePagerAdapter
    {
        private final List<Fragment> fragments = new ArrayList<>();

        public void addItem(final String imgUrl) {
            fragments.add(FragGallery.newInstance(imgUrl));
        }

        public GalleryAdapter(final FragmentManager fm) {
            // Only the current page's fragment is resumed, and the other pages stop at started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(final int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        captionLabel = findViewById(R.id.image_caption);
        numberLabel = findViewById(R.id.image_number);

        // Reads back the list put in by newIntent under the same key.
        images = getIntent().getParcelableArrayListExtra(ActGallery.ARG_IMAGES);
        initPosition = getIntent().getIntExtra(ARG_POSITION, 0);

        initPages();
    }

    private void pageScrolled(final int position)
    {
        // Example: position 2 of 5 shows the image label followed by "3 / 5". With a single image
        // the counter is left as the layout set it.
        if ( images.size() > 1)
        {
            numberLabel.setText(getString(R.string.image) + " " + (position + 1) + " / " + images.size());
        }
        captionLabel.setText(images.get(position).caption);
    }

    private void initPages()
    {
        final GalleryAdapter adapter = new GalleryAdapter(getSupportFragmentManager());
        final int imgsSize = images.size();
        for (int i=0; i<imgsSize; i++)
        {
            adapter.addItem(images.get(i).imageUrl);
        }

        // Fills the labels for the start page directly, before any page change is reported by the
        // listener.
        pageScrolled(initPosition);

        final ViewPager pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageScrolled(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final int num = adapter.getCount();
        // Keeps at most 4 pages on each side alive. For example, 10 images give 4 and 3 images
        // give 3.
        pager.setOffscreenPageLimit(num > 4 ? 4 : num);
        pager.setAdapter(adapter);
        // Called after setAdapter, because the pager can only move to a page once its adapter
        // knows the page count.
        pager.setCurrentItem(initPosition);
    }

}
