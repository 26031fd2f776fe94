package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.services.TopicFollowUnfollowService;

import java.util.ArrayList;
import java.util.List;

/**
 * Class showing materialdialog picking notification (or unfollow/delete) value
 */

public class NotificationTypePicker {

	public enum Action {
		FOLLOW, // new follow or change value
		UNFOLLOW, // unfollow, but keep the topic in history
		UNFOLLOW_AND_DELETE // unfollow and delete the topic from history
	}

	public interface NotificationTypePickerListener {

		// called with the picked action
		// second value is true if the change was sent to the server, false if it was saved locally
		void onNotificationTypePicked(Action action, boolean success);
	}

	public static void showNotifDialog(final Context context, final String topicId, final NotificationTypePickerListener notificationTypePickerListener, boolean deleteOptionEnabled) {

		int selectedValue;

		// get values so that we can set default item
		if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled(topicId)) {

			int notifValue = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicNotificationValue(topicId);

			// Only a stored value of 30 preselects "all", and any other enabled value preselects
			// "only important". A topic with notifications disabled preselects "off" (index 2).
			if (notifValue == 30) {
				selectedValue = 0;
			} else {
				selectedValue = 1;
			}
		} else {
			selectedValue = 2;
		}

		// choices
		List<String> choices = new ArrayList<>();
		// The order of the choices must match the index mapping in onSelection: 0 is all (30), 1
		// is only important (20), 2 is off, and 3 is delete.
		choices.add(context.getString(R.string.notifications_value_on_all));
		choices.add(context.getString(R.string.notifications_value_only_important));
		choices.add(context.getString(R.string.notifications_value_off));

		// add delete option if needed
		if (deleteOptionEnabled) {
			choices.add(context.getString(R.string.notifications_value_delete));
		}

		new MaterialDialog.Builder(context)
				.title(R.string.notifications_value_title)
				.items(choices)
				.itemsCallbackSingleChoice(selectedValue, new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View itemView, int selectedValue, CharSequence text) {

						// Stays null for both unfollow actions, and the follow service and
						// analytics then receive null.
						Integer notifValue = null;

						Action action;

						if (selectedValue == 0 ) {
							action = Action.FOLLOW;
							notifValue = 30;
						} else if (selectedValue == 1) {
							action = Action.FOLLOW;
							notifValue = 20;
						} else if (selectedValue == 2) {
							action = Action.UNFOLLOW;
						} else {
							// Any index above 2 is treated as delete, and that item is only listed
							// when deleteOptionEnabled is true.
							action = Action.UNFOLLOW_AND_DELETE;
						}

						if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
							// user is logged in, ask server to do it
							TopicFollowUnfollowService.startFollowService(context, topicId, action, notifValue);

							// The listener gets true right after the service is started, before
							// the server has answered.
							notificationTypePickerListener.onNotificationTypePicked(action, true);
						} else {
							// user is not logged in, save topic into shared prefs

							if (action == Action.FOLLOW) {
								// new follow or change add/change notification value
								BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addTopic(topicId, notifValue);
							} else {
								// unfollow option
								BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(topicId);

								// Delete does everything unfollow does and also removes the topic
								// from history.
								if (action == Action.UNFOLLOW_AND_DELETE) {
									// delete from fast access
									BaseApplication.getInstance().getSharedPrefsData().deleteFollowedTopicFromHistory(topicId);
								}
							}

							notificationTypePickerListener.onNotificationTypePicked(action, false);
						}

						BaseApplication.getInstance().getAnalyticsTrackers().logFollowUnfollow(notifValue);

						// Returning true accepts the selection.
						return true;
					}
				})
				.positiveText(R.string._set)
				.show();
	}
}
