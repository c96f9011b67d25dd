/*
 * Builds the settings screen for push notifications and app language. Tapping a button or the
 * single checkbox picks one of four notification states. setNotificationState then registers or
 * unregisters with Fcm, writes flags to the default SharedPreferences, redraws the controls by
 * reading those flags back, and finally subscribes or unsubscribes topic groups. The stored flags
 * and pushNotificationEnabled are the shared state behind every redraw, and onResume refreshes the
 * flag from Fcm first. When a resource flag enables it, a tree of nested topic checkboxes mirrors
 * a topics repository, and language radio buttons change the locale and restart the app.
 */
package io.valralor.android.dev.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import io.valralor.android.mwDev.R;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationCategory;
import io.valralor.android.dev.models.notificationCategories.EntityNotificationTopic;
import io.valralor.android.dev.push.CustomPush.SelectedPushTeamsRepository;
import io.valralor.android.dev.push.CustomPush.SelectedPushTopicsRepository;
import io.valralor.android.dev.push.Fcm;
import io.valralor.android.dev.push.FcmTopicSubscriber;
import io.valralor.android.dev.storefront.FragStorefrontBase;

import java.util.ArrayList;

/**
 * The host activity must implement OnFragmentInteractionListener; onAttach throws
 * ClassCastException otherwise.
 */
public class FragSettings extends Fragment {

	private static final String TAG = "FragSettings";

	private SharedPreferences sharedPreferences;
	private Fcm fcm;

	/**
	 * This is the only input to the derived state that is not kept in preferences, so it alone
	 * decides NONE. It is set in onResume from Fcm and by setNotificationState and
	 * drawCurrentNotificationState.
	 */
	private boolean pushNotificationEnabled;

	private OnFragmentInteractionListener mListener;

	public AppCompatButton buttonAllNotifications, buttonCustomNotifications, buttonNoNotifications;

	private CheckBox cbPushNotifications, cbPushLive;
	private TextView textPushLiveDescription;
	private ViewGroup settingsTopicNotificationsPanel;

	private ViewGroup settingsTopicNotificationsHolder;
	private CheckBox               settingsPushAllTopics;
	private SelectedPushTopicsRepository selectedPushTopicsRepository;
	private SelectedPushTeamsRepository selectedPushTeamsRepository;

 	/**
 	 * Listener for the "all topics" checkbox. It subscribes or unsubscribes every topic through
 	 * the repository, then updates each rendered checkbox to match.
 	 */
 	final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				selectedPushTopicsRepository.subscribeToAllTopics();
			}else {
				selectedPushTopicsRepository.unsubscribeFromAllTopics();
			}
			refreshAll(isChecked, settingsTopicNotificationsHolder);
		}

		// Walks the topic tree depth-first, recursing into each item's subtopics_holder until a
		// holder has no children. Each checkbox's listener is removed before setChecked and
		// restored from its tag afterwards. Without that, every item would subscribe again on its
		// own and cascade to its subtopics.
		private void refreshAll(boolean isChecked, ViewGroup settingsTopicNotificationsHolder) {
			for (int i = 0; i < settingsTopicNotificationsHolder.getChildCount(); i++) {
				View  view     = settingsTopicNotificationsHolder.getChildAt(i);
				CheckBox checkBox = view.findViewById(R.id.checkbox);
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(isChecked);
				checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)checkBox.getTag());

				refreshAll(isChecked,(ViewGroup) settingsTopicNotificationsHolder.getChildAt(i).findViewById(R.id.subtopics_holder));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		// Initialize the Settings page only if the layout isn't a RecyclerView
		if(view instanceof RecyclerView)
			return view;

		// Language choices need only the view, so they are set up before the notification fields.
		initLanguages(view);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// This repository is used only for its subscribe and unsubscribe calls, so its load
		// callback does nothing.
		selectedPushTeamsRepository= new SelectedPushTeamsRepository(getActivity()){
			@Override
			protected void onTopicsLoaded(ArrayList<EntityNotificationCategory> topics) {

			}
		};

		cbPushNotifications = view.findViewById(R.id.settingsPushNotifications);
		// When ewb_settings_topic_fix is set, the single on/off checkbox is hidden regardless of
		// the later flags.
		if (getResources().getBoolean(R.bool.ewb_settings_topic_fix)){
			cbPushNotifications.setVisibility(View.GONE);
		}

		cbPushLive = view.findViewById(R.id.settingsLiveNotifications);
		textPushLiveDescription = view.findViewById(R.id.settingsLiveNotificationsDescription);

		buttonAllNotifications = view.findViewById(R.id.settingsPushNotificationsAll);
		buttonAllNotifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNotificationState(PUSH_NOTIFY_STATE_ALL);
			}
		});
		buttonCustomNotifications = view.findViewById(R.id.settingsPushNotificationsCustom);
		buttonCustomNotifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNotificationState(PUSH_NOTIFY_STATE_CUSTOM);
			}
		});
		buttonNoNotifications = view.findViewById(R.id.settingsPushNotificationsNone);
		buttonNoNotifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNotificationState(PUSH_NOTIFY_STATE_NONE);
			}
		});

		// Fcm is created before the checkbox listeners are attached, because those listeners reach
		// fcm through setNotificationState.
		fcm = new Fcm(getActivity());
		setPushNotificationCheckboxClickListener();
		setLiveNotificationCheckboxClickListener();

		// With breaking notifications enabled, the button panel replaces the single checkbox;
		// otherwise the advanced panel is hidden and only the checkbox remains.
		if(getResources().getBoolean(R.bool.push_notifications_breaking_enabled)) {
			cbPushNotifications.setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.settingsPushNotificationsAdvancedPanel).setVisibility(View.GONE);
		}
		
		if(getResources().getBoolean(R.bool.push_notifications_custom_enabled)) {
			buttonCustomNotifications.setVisibility(View.VISIBLE);
		}

		// selectedPushTopicsRepository exists only under this flag, and the topic-tree methods and
		// the all-topics listener all depend on it.
		if (getResources().getBoolean(R.bool.push_notifications_topics_enabled)) {
			settingsTopicNotificationsPanel = view.findViewById(R.id.settingsTopicNotificationsPanel);
			settingsTopicNotificationsHolder = view.findViewById(R.id.settingsTopicNotificationsHolder);
			settingsPushAllTopics = view.findViewById(R.id.settingsPushAllTopics);
			selectedPushTopicsRepository= new SelectedPushTopicsRepository(getActivity()){
				@Override
				public void onTopicsLoaded(ArrayList<EntityNotificationTopic> topics) {
					showTopicItems(topics);
					// The panel and the all-topics checkbox appear only when the repository
					// reports a valid topic; otherwise both collapse.
					settingsTopicNotificationsPanel.setVisibility(selectedPushTopicsRepository.hasValidTopic() ? View.VISIBLE : View.GONE);
					settingsPushAllTopics.setVisibility(selectedPushTopicsRepository.hasValidTopic() ? View.VISIBLE : View.GONE);
				}
			};

		}

		return view;
	}

	/**
	 * Clearing first means a repeated load rebuilds the tree instead of appending duplicates. The
	 * all-topics checkbox is synced only after every item exists.
	 */
	private void showTopicItems(ArrayList<EntityNotificationTopic> topics) {
		settingsTopicNotificationsHolder.removeAllViews();
		showAllTopics(topics, settingsTopicNotificationsHolder);
		checkIfAllSelected();
	}

	/**
	 * Recursive: subtopics are rendered into the item's own subtopics_holder. Topics with an empty
	 * topic string are skipped together with all their subtopics.
	 */
	private void showAllTopics(ArrayList<EntityNotificationTopic> topics, final ViewGroup settingsTopicNotificationsHolder) {
		for(final EntityNotificationTopic topic:topics){
			if (TextUtils.isEmpty(topic.getTopic())){
				continue;
			}
			// Inflating with a root attaches the item and returns the root, so the new item is
			// fetched as the holder's last child.
			getLayoutInflater().inflate(R.layout.notification_topic_item, settingsTopicNotificationsHolder);
			ViewGroup view = (ViewGroup) settingsTopicNotificationsHolder.getChildAt(settingsTopicNotificationsHolder.getChildCount() - 1);
			CheckBox checkBox     = view.findViewById(R.id.checkbox);
			checkBox.setText(topic.getName());
			checkBox.setChecked(topic.isEnabled());
			final ViewGroup         subtopicsView = view.findViewById(R.id.subtopics_holder);
			// Subscribes or unsubscribes this topic, then pushes the same checked value to its
			// direct subtopics and refreshes the all-topics checkbox.
			final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						selectedPushTopicsRepository.subscribe(topic);
					}else {
						selectedPushTopicsRepository.unsubscribe(topic);
					}
					// These child listeners stay attached, so each child that actually changes
					// state runs its own listener, which cascades further down.
					for (int i=0;i<subtopicsView.getChildCount();i++){
						CheckBox subtopicCheckBox = subtopicsView.getChildAt(i).findViewById(R.id.checkbox);
						subtopicCheckBox.setChecked(isChecked);
					}
					checkIfAllSelected();
				}
			};
			checkBox.setOnCheckedChangeListener(listener);
			// The tag keeps the listener so that refreshAll can restore it after a silent update.
			checkBox.setTag(listener);
			final ImageView         btnToggle     = view.findViewById(R.id.btn_toggle);
			// INVISIBLE keeps the arrow's space in rows without subtopics, while the empty holder
			// is GONE and takes none.
			btnToggle.setVisibility(topic.subTopics.isEmpty()?View.INVISIBLE:View.VISIBLE);
			subtopicsView.setVisibility(topic.subTopics.isEmpty()?View.GONE:View.VISIBLE);
			// Flips the subtopics between shown and hidden and swaps the arrow image to match; the
			// state is read from the holder's current visibility.
			btnToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (subtopicsView.getVisibility() == View.VISIBLE) {
						subtopicsView.setVisibility(View.GONE);
						btnToggle.setImageResource(R.drawable.ic_arrow_drop_down_24dp);
					} else {
						subtopicsView.setVisibility(View.VISIBLE);
						btnToggle.setImageResource(R.drawable.ic_arrow_drop_up_24dp);
					}
				}
			});
			if (!topic.subTopics.isEmpty()) {
				showAllTopics(topic.subTopics, subtopicsView);
			}
		}
	}

	/**
	 * The listener is removed while setting the box, so syncing from the repository cannot trigger
	 * a subscribe-all or unsubscribe-all.
	 */
	private void checkIfAllSelected() {
		settingsPushAllTopics.setOnCheckedChangeListener(null);
		settingsPushAllTopics.setChecked(selectedPushTopicsRepository.areAllTopicsSelected());
		settingsPushAllTopics.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	private void removePushNotificationCheckboxClickListener() {
		cbPushNotifications.setOnCheckedChangeListener(null);
	}

	/**
	 * The single checkbox maps checked to ALL and unchecked to NONE; there is no way to reach
	 * CUSTOM or BREAKING from it.
	 */
	private void setPushNotificationCheckboxClickListener() {
		cbPushNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					setNotificationState(PUSH_NOTIFY_STATE_ALL);

				} else {
					setNotificationState(PUSH_NOTIFY_STATE_NONE);
				}
			}
		});
	}

	private void removeLiveNotificationCheckboxClickListener() {
		cbPushLive.setOnCheckedChangeListener(null);
	}

	/**
	 * Stores the live flag before changing the team subscriptions, so isLiveNotificationsSelected
	 * already reflects the choice.
	 */
	private void setLiveNotificationCheckboxClickListener() {
		cbPushLive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					writeLiveNotificationState(getContext(),true);
					selectedPushTeamsRepository.subscribeAllSelectedLiveTopics();
				} else {
					writeLiveNotificationState(getContext(),false);
					selectedPushTeamsRepository.unsubscribeAllLiveTopics();
				}
			}
		});
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background.
	 */
	public static void writeLiveNotificationState(Context context, boolean state) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		preferences.edit().putBoolean(context.getString(R.string.pref_live_notification), state).apply();
	}

	/**
	 * Defaults to true when the key was never written, so live notifications count as selected on
	 * a fresh install.
	 */
	public static boolean isLiveNotificationsSelected(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(context.getString(R.string.pref_live_notification), true);
	}

	/**
	 * Reads the same key that writeNotificationState stores as customTopics, defaulting to true
	 * when absent.
	 */
	public static boolean isCustomNotificationsSelected(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(context.getString(R.string.pref_notification_topics), true);
	}

	/**
	 * The numbers only tell the states apart; any value other than ALL, CUSTOM or BREAKING falls
	 * into the NONE branches.
	 */
	private static final int PUSH_NOTIFY_STATE_ALL    = 1;
	private static final int PUSH_NOTIFY_STATE_CUSTOM = 2;
	private static final int PUSH_NOTIFY_STATE_BREAKING = 3;
	private static final int PUSH_NOTIFY_STATE_NONE   = 4;

	/**
	 * Derives the state from three inputs. For example, push=true, news=false and
	 * customTopics=true give CUSTOM (2); push=false always gives NONE (4). A fresh install with
	 * push enabled reads news=false and topics=true, so it lands on CUSTOM.
	 */
	private int getCurrentNotificationState() {
		boolean push = pushNotificationEnabled;
		boolean news = sharedPreferences.getBoolean(getString(R.string.pref_news_notification), false);
		boolean customTopics = isCustomNotificationsSelected(getContext());

		int state = 0;

		if(!push) {
			state = PUSH_NOTIFY_STATE_NONE;
		} else {
			if(customTopics) {
				if(news) {
					state = PUSH_NOTIFY_STATE_ALL;
				} else {
					state = PUSH_NOTIFY_STATE_CUSTOM;
				}
			} else {
				state = PUSH_NOTIFY_STATE_BREAKING;
			}
		}

		Log.e(TAG, "get notification state: " + state + " | push: " + push + " | news: " + news + " | customTopics: " + customTopics);

		return state;
	}

	/**
	 * Writes the flags and sets pushNotificationEnabled before drawing, because
	 * drawCurrentNotificationState derives the state from exactly those values. Each write pattern
	 * maps back to the requested state.
	 */
	private void setNotificationState(int state) {
		Log.e(TAG, "------------------------");
		Log.e(TAG, "set state: " + state);

		if(state == PUSH_NOTIFY_STATE_ALL) {
			fcm.register();
			writeNotificationState(true, true, true);
			pushNotificationEnabled = true;
		} else if(state == PUSH_NOTIFY_STATE_CUSTOM) {
			fcm.register();
			writeNotificationState(false, true, true);
			pushNotificationEnabled = true;
		} else if(state == PUSH_NOTIFY_STATE_BREAKING) {
			fcm.register();
			writeNotificationState(false, true, false);
			pushNotificationEnabled = true;
		} else {
			fcm.unregister();
			writeNotificationState(false, false, false);
			pushNotificationEnabled = false;
			//disable live notification
			writeLiveNotificationState(getContext(),false);
		}

		// Drawing runs before the topic subscriptions, so the UI reflects the choice even if
		// subscribing is slow.
		drawCurrentNotificationState();
		subscribeToNotifications(state);
	}

	/**
	 * ALL subscribes to news, while CUSTOM and BREAKING unsubscribe from it; all three subscribe
	 * the selected team topics. NONE also drops breaking news and every selected team topic.
	 */
	private void subscribeToNotifications(int state) {
		if(state == PUSH_NOTIFY_STATE_ALL) {
			fcm.register();
			FcmTopicSubscriber.subscribeToNews();
			selectedPushTeamsRepository.subscribeAllSelectedTopics();
		} else if(state == PUSH_NOTIFY_STATE_CUSTOM) {
			fcm.register();
			FcmTopicSubscriber.unsubscribeFromNews();
			selectedPushTeamsRepository.subscribeAllSelectedTopics();
		} else if(state == PUSH_NOTIFY_STATE_BREAKING) {
			fcm.register();
			FcmTopicSubscriber.unsubscribeFromNews();
			selectedPushTeamsRepository.subscribeAllSelectedTopics();
		} else {
			fcm.unregister();
			FcmTopicSubscriber.unsubscribeFromNews();
			FcmTopicSubscriber.unsubscribeFromBreakingNews();
			selectedPushTeamsRepository.unsubscribeAllSelectedTopics();
		}
	}

	/**
	 * commit writes synchronously, so the values are in place before drawCurrentNotificationState
	 * reads them.
	 */
	private void writeNotificationState(boolean news, boolean push, boolean customTopics) {
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean(getString(R.string.pref_news_notification), news);
		editor.putBoolean(getString(R.string.pref_notification_topics), customTopics);

		editor.commit();
	}

	private void drawCurrentNotificationState() {
		// The field stays null when onCreateView returned early, so drawing is skipped in that
		// case.
		if(cbPushNotifications == null) {
			return;
		}

		int state = getCurrentNotificationState();

		// Listeners are removed while the checkboxes are set, so redrawing cannot call
		// setNotificationState again or change subscriptions.
		removePushNotificationCheckboxClickListener();
		removeLiveNotificationCheckboxClickListener();

		if(state == PUSH_NOTIFY_STATE_ALL) {
			setButtonStyle(buttonAllNotifications, true);
			setButtonStyle(buttonCustomNotifications, false);
			setButtonStyle(buttonNoNotifications, false);

			cbPushNotifications.setChecked(true);

			showLiveNotifications();

			pushNotificationEnabled = true;
		} else if(state == PUSH_NOTIFY_STATE_CUSTOM) {
			setButtonStyle(buttonAllNotifications, false);
			setButtonStyle(buttonCustomNotifications, true);
			setButtonStyle(buttonNoNotifications, false);

			cbPushNotifications.setChecked(true);

			showLiveNotifications();

			pushNotificationEnabled = true;
		} else if(state == PUSH_NOTIFY_STATE_BREAKING) {
			// BREAKING has no button of its own, so none is highlighted while the checkbox stays
			// checked.
			setButtonStyle(buttonAllNotifications, false);
			setButtonStyle(buttonCustomNotifications, false);
			setButtonStyle(buttonNoNotifications, false);

			cbPushNotifications.setChecked(true);

			showLiveNotifications();

			pushNotificationEnabled = true;
		} else {
			setButtonStyle(buttonAllNotifications, false);
			setButtonStyle(buttonCustomNotifications, false);
			setButtonStyle(buttonNoNotifications, true);

			cbPushNotifications.setChecked(false);
			hideLiveNotifications();

			pushNotificationEnabled = false;
		}

		// After NONE this reads false, because setNotificationState also stored the live flag as
		// false.
		cbPushLive.setChecked(isLiveNotificationsSelected(getContext()));

		setPushNotificationCheckboxClickListener();
		setLiveNotificationCheckboxClickListener();
	}

	private void showLiveNotifications() {
		// Live notification controls appear only when their resource flag allows it; otherwise
		// they keep their layout visibility.
		if(getResources().getBoolean(R.bool.push_notifications_custom_live_enabled)) {
			cbPushLive.setVisibility(View.VISIBLE);
			textPushLiveDescription.setVisibility(View.VISIBLE);
		}
	}

	private void hideLiveNotifications() {
		cbPushLive.setVisibility(View.GONE);
		textPushLiveDescription.setVisibility(View.GONE);
	}

	/**
	 * Marks a button active or inactive through its background tint and a right-side check or
	 * empty icon. The left drawable is kept, and the top and bottom drawables are cleared.
	 */
	private void setButtonStyle(AppCompatButton button, boolean active) {
		Drawable[] drawables = button.getCompoundDrawables();
		Drawable checkIcon;

		if(active) {
            ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(getActivity(), R.color.settingsButtonActive));
			checkIcon = AppCompatResources.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_check_color_24dp);
		} else {
			ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(getActivity(), R.color.settingsButton));
			checkIcon = AppCompatResources.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_empty_24dp);
		}

		button.setCompoundDrawablesWithIntrinsicBounds(drawables[0], null, checkIcon, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any Fcm status of STATUS_ENABLED or more counts as enabled, and the state is then
		// redrawn from the fresh flag.
		pushNotificationEnabled = fcm != null && fcm.checkStatus() >= Fcm.STATUS_ENABLED;
		drawCurrentNotificationState();
	}

	/**
	 * R.string.language holds comma-separated locale codes. A value with two codes yields two
	 * radio buttons, while a single code leaves the section in its layout state with no buttons
	 * added.
	 */
	public void initLanguages(View view) {
		RadioGroup languageGroup = view.findViewById(R.id.settingsLanguageChoices);
		String[]      languages     = getResources().getString(R.string.language).split(",");

		if(languages.length > 1) {
			LinearLayout languageLayout = view.findViewById(R.id.settingsLanguage);
			languageLayout.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			String currentLocale = App.getLocale();

			for(final String locale : languages) {
				RadioButton button = new RadioButton(getActivity());
				button.setText(App.getLocaleName(getContext(), locale));
                button.setTextColor(getResources().getColor(R.color.settingsTextPrimary));
                // setButtonTintList exists only from API 21, so older devices keep the default
                // radio tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) button.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.settingsButtonTint)));

				// Pre-checks the button whose code equals the current app locale.
				if(locale.equals(currentLocale)) {
					button.toggle();
				}

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setLocale(locale);
					}
				});

				languageGroup.addView(button, params);
			}
		}
	}

	/**
	 * The menu cache is deleted first, so menus are fetched again for the new locale after the
	 * restart.
	 */
	public void setLocale(String newLocale) {
		// clear menu cache
		FragStorefrontBase.deleteMenuCache(getContext());

		// now restart the app
		App.setLocale(newLocale);
		// The Handler is bound to the calling thread's looper, so the restart runs 100 ms later,
		// after the click handler has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((App)getActivity().getApplication()).restartApp();
			}
		}, 100);
	}

	/**
	 * Forwards the URI only while a host is attached; mListener is null after onDetach.
	 */
	public void onButtonPressed(Uri uri) {
		if(mListener != null) {
			mListener.onSettingsInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener)activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		// Clearing the reference stops onButtonPressed from reaching an activity the fragment has
		// left.
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onSettingsInteraction(Uri uri);
	}

}
