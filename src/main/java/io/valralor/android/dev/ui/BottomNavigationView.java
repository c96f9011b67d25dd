/*
 * Lays out a horizontal bar of equal-width tabs built from Section items. At most
 * mMaximumVisibleItems children are shown. The fifth added item becomes a "More" tab and is also
 * stored in popupItems, and every later item only joins popupItems. A click records selectedIndex
 * and calls the listener with onSelected(index) for a normal tab or showMore(popupItems) for the
 * More slot. The selection survives until clear(), and setListener replays a click on the stored
 * tab so a listener set late still hears the current selection.
 */
package io.valralor.android.dev.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.valralor.android.dev.models.moments.Section;
import io.valralor.android.dev.utils.DrawableUtils;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

public class BottomNavigationView extends LinearLayout {
    /**
     * Five slots, so with seven items, items one to four get tabs, tab index 4 is "More", and
     * items five to seven sit in popupItems.
     */
    private int mMaximumVisibleItems = 5;
    /**
     * Holds the More tab's own item plus every item added after it.
     */
    private ArrayList<Section> popupItems = new ArrayList<Section>();
    private int selectedIndex = 0;

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void addItem(Section item) {

        // The first letter is upper-cased and the rest lower-cased, so "NEWS feed" becomes "News
        // feed".
        String title = item.title.substring(0, 1).toUpperCase() + item.title.substring(1).toLowerCase();
        Drawable icon = DrawableUtils.getDrawableByName(getContext(), item.icon);

        // All five slots are taken, so the item is reachable only through the More list.
        if (getChildCount() == mMaximumVisibleItems) {
            popupItems.add(item);
            return;
        }

        boolean isMoreTab = false;
        // The fifth item keeps its place in popupItems, but its tab shows the "more" label and
        // icon instead of its own.
        if (getChildCount() == mMaximumVisibleItems - 1) {
            popupItems.add(item);

            title = getResources().getString(R.string.more);
            icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_more);
            isMoreTab = true;
        }

        ViewGroup tabItem = (ViewGroup) inflate(getContext(), R.layout._botton_tab_item, null);
        ((TextView) tabItem.findViewById(R.id.text)).setText(title);
        ((ImageView) tabItem.findViewById(R.id.image)).setImageDrawable(icon);

        // A width of 0 with weight 1 splits the bar evenly between the tabs.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        tabItem.setLayoutParams(params);
        addView(tabItem);

        // The More tab is never clicked automatically here, even when selectedIndex points at its
        // slot.
        if (isMoreTab) {
            tabItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelected(indexOfChild(v));
                }
            });
        } else {
            tabItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelected(indexOfChild(v));
                }
            });

            // getChildCount() is already one past the new tab's index here, so this clicks the tab
            // whose index is selectedIndex.
            if (getChildCount() - 1 == selectedIndex) {
                // Without a listener no click is made here; setListener makes it later.
                if (listener != null) {
                    tabItem.callOnClick();
                }
            }
        }
    }

    /**
     * The last visible tab, at mMaximumVisibleItems - 1, is the More tab.
     */
    private void setSelected(int indexOfChild) {
        selectedIndex = indexOfChild;
        if (listener != null) {
            if (indexOfChild == mMaximumVisibleItems - 1) {
                // The listener receives the popupItems field itself, not a copy.
                listener.showMore(popupItems);
            } else {
                listener.onSelected(indexOfChild);
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            // Any index at or past the More slot highlights the More tab; with five slots, index 4
            // selects child 4 and clears the others.
            if (indexOfChild >= mMaximumVisibleItems - 1 && i == mMaximumVisibleItems - 1) {
                getChildAt(i).setSelected(true);
            } else {
                getChildAt(i).setSelected(i == indexOfChild);
            }
        }
    }

    public void clear() {
        removeAllViews();
        popupItems.clear();
        // Resetting to 0 means the next set of items selects its first tab again.
        selectedIndex = 0;
    }

    public interface ButtonNavigationListener {
        void onSelected(int index);

        void showMore(ArrayList<Section> items);
    }

    private ButtonNavigationListener listener;

    public void setListener(ButtonNavigationListener listener) {
        this.listener = listener;
        // getChildAt returns null when no tab exists yet at that index, so nothing fires; addItem
        // clicks the tab once it is added, provided a listener is set by then.
        if (getChildAt(selectedIndex) != null) {
            getChildAt(selectedIndex).callOnClick();
        }
    }
}
