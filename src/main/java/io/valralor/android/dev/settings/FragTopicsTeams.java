/*
 * Settings screen that lists push-notification topics as checkboxes in a RecyclerView. Once the
 * view exists, onViewCreated builds a SelectedPushTeamsRepository whose onTopicsLoaded callback
 * passes the topic list to showTopics, which hides the progress bar and installs the adapter from
 * createAdapter. The adapter puts a master push switch at row 0, a live-notifications switch at
 * row 1, a heading at row 2 and one row per topic after that. Each toggle calls the shared
 * repository and then rebinds every row. Subclasses can replace the repository factory, the layout
 * and the adapter.
 */
package io.valralor.android.dev.settings;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.push.CustomPush.SelectedPushTeamsRepository;
import io.valralor.android.dev.push.FcmTopicSubscriber;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;

public class FragTopicsTeams extends Fragment {

    /**
     * Assigned in onViewCreated before the repository is created, so it is already set when the
     * repository's callback reaches showTopics.
     */
    private RecyclerView listView;

    /**
     * Package-visible and created anew in each onViewCreated; the toggle handlers in this adapter
     * and in the subclass adapter all go through it.
     */
    SelectedPushTeamsRepository repository;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings_teams, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list);
        // Adding or changing rows does not change the RecyclerView's own size, so it can skip
        // relayout of the container.
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Created last so that listView is already configured by the time topics are delivered to
        // showTopics.
        repository = createSelectedPushTeamsRepository();
    }

    /**
     * Factory hook: the anonymous subclass forwards loaded topics to showTopics, and subclasses
     * override this to supply their own repository.
     */
    protected SelectedPushTeamsRepository createSelectedPushTeamsRepository() {
        return new SelectedPushTeamsRepository(getActivity()) {
            @Override
            protected void onTopicsLoaded(ArrayList<EntityNotificationCategory> topics) {
                showTopics(topics);
            }
        };
    }

    /**
     * Uses getView(), so it must run while the fragment still has a view. Each call installs a
     * fresh adapter over the given list.
     */
    void showTopics(ArrayList<EntityNotificationCategory> topics) {

        // ausblenden des Ladebalkens
        getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);

        listView.setAdapter(createAdapter(topics));
    }

    /**
     * The row layout is fixed: row 0 is the master switch, row 1 the live switch, row 2 the
     * heading and rows 3 onward the topics. 4 topics therefore give 7 rows.
     */
    protected RecyclerView.Adapter createAdapter(ArrayList<EntityNotificationCategory> topics) {
        return new RecyclerView.Adapter() {

            // These are fixed adapter positions for the three leading rows, and they are compared
            // directly with position.
            private static final int ALL = 0;
            private static final int LIVE = 1;
            private static final int LABEL = 2;

            // Die ersten drei Zeilen sind "Alle", "Live" und die Überschrift
            private int getRealPosition(int position) {
                // For example, position 5 maps to topic index 2.
                return position - 3;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    // viewType is the layout resource id returned by getItemViewType, so it is
                    // inflated directly.
                    return new TeamsViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
            }

            @SuppressLint("CheckResult")
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    // The heading row has static content and no checkbox, so nothing is bound.
                    if (position == LABEL) {
                        return;
                    }
                    // This cast requires the layout root of every non-heading row to be a
                    // CheckBox.
                    CheckBox itemView = (CheckBox) holder.itemView;
                    // Clears a listener left from an earlier binding of this recycled view, so the
                    // setChecked call below cannot fire it.
                    itemView.setOnCheckedChangeListener(null);
                    // Drops any left image from an earlier binding while keeping the right-hand
                    // drawable. Only topic rows set a left image again.
                    itemView.setCompoundDrawablesWithIntrinsicBounds(null, null, itemView.getCompoundDrawables()[2], null);

                    if (position == ALL) {
                        itemView.setText(R.string.settings_push_notifications);
                        // The checked state is read from FragSettings rather than held in the
                        // adapter.
                        itemView.setChecked(FragSettings.isCustomNotificationsSelected(getContext()));
                        itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean newStatus) {
                                // Stores the master switch under the pref_notification_topics key
                                // before changing any subscriptions.
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                                        .putBoolean(getString(R.string.pref_notification_topics), newStatus).apply();

                                // When enabled, this subscribes to the news topic and asks the
                                // repository to subscribe its selected topics. When disabled, it
                                // unsubscribes from both.
                                if (newStatus) {
                                    FcmTopicSubscriber.subscribeToNews();
                                    repository.subscribeAllSelectedTopics();
                                } else {
                                    FcmTopicSubscriber.unsubscribeFromNews();
                                    repository.unsubscribeAllSelectedTopics();
                                }

                                // Rebinds every row so that all checkboxes reflect the new state.
                                notifyDataSetChanged();
                            }
                        });
                    } else if (position == LIVE) {
                        itemView.setText(R.string.notifications_live);
                        itemView.setChecked(FragSettings.isLiveNotificationsSelected(getContext()));
                        itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean newStatus) {
                                // The live state is written through FragSettings, which row 1 also
                                // reads when it is bound.
                                FragSettings.writeLiveNotificationState(getContext(), newStatus);

                                if (newStatus)
                                    repository.subscribeAllSelectedLiveTopics();
                                else
                                    repository.unsubscribeAllSelectedLiveTopics();

                                notifyDataSetChanged();
                            }
                        });


                    } else {
                        // Topic rows start at position 3, so getRealPosition shifts the position
                        // back into the topic list.
                        final EntityNotificationCategory topic = topics.get(getRealPosition(position));
                        itemView.setText(topic.getName());
                        itemView.setChecked(topic.isEnabled());
                        // The image is scaled to a square of this size in pixels.
                        int dimen = (int) getResources().getDimension(R.dimen.teams_image_dimen);
                        // Glide needs an activity here; without one the row shows text only.
                        if (getActivity() != null) {
                            Glide.with(getActivity())
                                    .load(topic.image)
                                    .override(dimen, dimen)
                                    .into(new CustomTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                                            // Sets the loaded image as the left drawable, again
                                            // keeping the right-hand one.
                                            itemView.setCompoundDrawablesWithIntrinsicBounds(resource, null, itemView.getCompoundDrawables()[2], null);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                        }
                                    });
                        }
                        // newStatus is ignored. The action follows topic.isEnabled() at click
                        // time, so an enabled topic is unsubscribed and a disabled one subscribed.
                        // notifyDataSetChanged then rebinds the row from the topic's state.
                        itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean newStatus) {
                                if (topic.isEnabled()) {
                                    repository.unsubscribe(topic);
                                } else {
                                    repository.subscribe(topic);
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
            }

            @Override
            public int getItemCount() {
                return topics.size() + 3;
            }

            @Override
            public int getItemViewType(int position) {
                // Only position 2 uses the heading layout; all other rows share the checkbox item
                // layout.
                if (position == LABEL) {
                    return R.layout.fragment_settings_teams_label;
                }
                return R.layout.fragment_settings_teams_item;
            }
        };
    }

    /**
     * A plain holder, because binding works on itemView directly.
     */
    private class TeamsViewHolder extends RecyclerView.ViewHolder {

        private TeamsViewHolder(View itemView) {
            super(itemView);
        }
    }
}
