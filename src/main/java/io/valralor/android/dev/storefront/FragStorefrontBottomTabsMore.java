/*
 * Lists the sections handed over by the bottom bar's more action, received as a Parcelable list
 * through the fragment arguments. getInstance packs the list, and onViewCreated unpacks it into a
 * RecyclerView with a custom divider. Each row shows a section's title and icon. Tapping a row
 * opens a content-list section in ActSection by its category id, or a browser section in
 * ActWebBrowser by its URL.
 */
package io.valralor.android.dev.storefront;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import io.valralor.android.dev.models.moments.Section;
import io.valralor.android.dev.section.ActSection;
import io.valralor.android.dev.utils.DrawableUtils;
import io.valralor.android.dev.webBrowser.ActWebBrowser;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

public class FragStorefrontBottomTabsMore extends Fragment {

    private static final String ITEMS_KEY = "ITEMS_KEY";

    /**
     * Uses arguments rather than fields so the list survives the system recreating the fragment;
     * Section must be Parcelable for putParcelableArrayList.
     */
    public static FragStorefrontBottomTabsMore getInstance (ArrayList<Section> items) {
        FragStorefrontBottomTabsMore instance = new FragStorefrontBottomTabsMore();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ITEMS_KEY, items);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_tabs_more, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires the arguments set by getInstance; a fragment made with the plain constructor
        // has no ITEMS_KEY list.
        ArrayList<Section> items = getArguments().getParcelableArrayList(ITEMS_KEY);

        RecyclerView list = view.findViewById(R.id.list);
        MoreAdapter adapter = new MoreAdapter(items);
        list.setAdapter(adapter);
        DividerItemDecoration divider =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // Replaces the divider's default drawable with the app's divider_list_line.
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_list_line));
        list.addItemDecoration(divider);
    }

    /**
     * Binds each Section of the given list to a single-TextView row; it keeps the list passed in
     * and does not copy it.
     */
    private class MoreAdapter extends RecyclerView.Adapter<MoreItemViewHolder> {

        ArrayList<Section> moreList;

        public MoreAdapter(ArrayList<Section> moreList) {
            this.moreList = moreList;
        }

        @Override
        public MoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            return new MoreItemViewHolder(
                    inflater.inflate(R.layout.fragment_bottom_tabs_more_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MoreItemViewHolder holder, int position) {
            // Final so the click listener can use it. The row's root view is cast to TextView, and
            // the icon found by name is drawn at its left.
            final Section section = moreList.get(position);
            ((TextView)holder.itemView).setText(section.title);
            ((TextView) holder.itemView).setCompoundDrawablesWithIntrinsicBounds(
                    DrawableUtils.getDrawableByName(getContext(), section.icon),
                    null, null, null
            );
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the content-list and browser types respond; a tap on any other type
                    // does nothing. Calling equals on the literal means a null type is simply
                    // ignored.
                    if ("content-list".equals(section.type)) {
                        ActSection.createInstance(getActivity(), section.categoryId);
                    } else if ("browser".equals(section.type)) {
                        ActWebBrowser.start(getContext(), section.url);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return moreList.size();
        }
    }

    /**
     * Plain holder; binding works directly on itemView.
     */
    private class MoreItemViewHolder extends RecyclerView.ViewHolder {

        public MoreItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
