/*
 * Variant of the team topics screen that shows a plain list of topic rows with images, an optional
 * title and spacing between rows. newInstance stores the title in the arguments. onViewCreated
 * runs the parent setup and then shows the title and adds the spacing. The overridden
 * createAdapter replaces the parent's switch and heading rows with one clickable
 * HolderNotificationCategoryWithImage row per topic. A click toggles the topic through the
 * inherited repository and rebinds the list.
 */
package io.valralor.android.dev.settings;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.push.CustomPush.HolderNotificationCategoryWithImage;
import io.valralor.android.dev.push.CustomPush.SelectedPushTeamsRepository;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

public class FragTopicsTeamsCustom extends FragTopicsTeams {

    private static final String ARG_TITLE = "title";

    /**
     * The title is kept in the arguments so that it survives recreation of the fragment.
     */
    public static FragTopicsTeamsCustom newInstance(String title) {
        FragTopicsTeamsCustom fragment = new FragTopicsTeamsCustom();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected SelectedPushTeamsRepository createSelectedPushTeamsRepository() {
        // Loaded topics go to the inherited showTopics, which calls this class's createAdapter
        // override.
        return new SelectedPushTeamsRepository(getActivity()) {
            @Override
            protected void onTopicsLoaded(ArrayList<EntityNotificationCategory> topics) {
                showTopics(topics);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_teams_custom, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The parent sets up the list and creates the repository first.
        super.onViewCreated(view, savedInstanceState);
        // Without a title argument, the title view keeps the visibility set in its layout.
        if (getArguments() != null && getArguments().containsKey(ARG_TITLE)) {
            TextView txtTitle = view.findViewById(R.id.txt_categories_title);
            txtTitle.setText(getArguments().getString(ARG_TITLE));
            txtTitle.setVisibility(View.VISIBLE);
        }

        // This is the same R.id.list view that the parent already configured.
        RecyclerView recyclerView = view.findViewById(R.id.list);
        final int padding = getResources().getDimensionPixelOffset(R.dimen.listDivider);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first row (adapter position 0) gets no top gap; every other row is pushed
                // down by the listDivider dimension.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? 0 : padding;
            }
        });
    }

    @Override
    protected RecyclerView.Adapter createAdapter(ArrayList<EntityNotificationCategory> topics) {
        return new RecyclerView.Adapter<HolderNotificationCategoryWithImage>() {

            @NonNull
            @Override
            public HolderNotificationCategoryWithImage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new HolderNotificationCategoryWithImage(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_category_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull HolderNotificationCategoryWithImage holder, int position) {

                // Positions map one to one onto topics, because this list has no leading switch or
                // heading rows.
                final EntityNotificationCategory topic = topics.get(position);
                holder.setItem(getContext(), topic.name, topic.image, topic.isEnabled());

                // The whole row is the click target. As in the parent, the action follows
                // topic.isEnabled() and the list is rebound afterwards.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (topic.isEnabled()) {
                            repository.unsubscribe(topic);
                        } else {
                            repository.subscribe(topic);
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return topics.size();
            }
        };
    }
}
