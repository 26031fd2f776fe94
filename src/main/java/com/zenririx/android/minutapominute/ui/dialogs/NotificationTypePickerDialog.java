/*
 * A dialog that sets how notifications behave for one topic: all of them, only important ones,
 * none, or unfollow and delete. show preselects the radio button that matches the stored setting
 * and installs a save handler. That handler turns the new choice into an Action and a notification
 * value. A logged-in user's change goes to TopicFollowUnfollowService; otherwise it is written
 * straight into the local notification data. The listener passed to show is kept until hide, which
 * clears the selection, reports onDialogClose and drops the listener. show reads the radio
 * buttons, so referenceViews must already have run.
 */
package com.zenririx.android.minutapominute.ui.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.services.TopicFollowUnfollowService;
import com.zenririx.android.minutapominute.ui.dialog.BaseDialog;

public class NotificationTypePickerDialog extends BaseDialog {

    private TextView mButtonSave;

    private AppCompatRadioButton mValueAll;
    private AppCompatRadioButton mValueOnlyImportant;
    private AppCompatRadioButton mValueNoNotif;
    private AppCompatRadioButton mValueDelete;
    private RadioGroup mValues;

    /**
     * Set by each show call and cleared by hide; while it is null, hide reports nothing.
     */
    private NotificationTypePickerListener mNotificationTypePickerListener;

    public NotificationTypePickerDialog(Context context) {
        super(context);
    }

    public NotificationTypePickerDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationTypePickerDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotificationTypePickerDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void referenceViews(View layout) {
        mButtonSave = (TextView) layout.findViewById(R.id.dialogNotifSave);
        mValueAll = (AppCompatRadioButton) layout.findViewById(R.id.dialogNotifValueAll);
        mValueOnlyImportant = (AppCompatRadioButton) layout.findViewById(R.id.dialogNotifValueOnlyImportant);
        mValueNoNotif = (AppCompatRadioButton) layout.findViewById(R.id.dialogNotifValueNoNotif);
        mValueDelete = (AppCompatRadioButton) layout.findViewById(R.id.dialogNotifValueDelete);
        mValues = (RadioGroup) layout.findViewById(R.id.dialogNotifValues);
    }

    @Override
    public void showColors() {
        super.showColors();

        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mButtonSave);
        BaseApplication.getInstance().getColoringUtils().tintRedButton(mButtonSave);
        BaseApplication.getInstance().getColoringUtils().tintRadioButton(mValueAll);
        BaseApplication.getInstance().getColoringUtils().tintRadioButton(mValueOnlyImportant);
        BaseApplication.getInstance().getColoringUtils().tintRadioButton(mValueNoNotif);
        BaseApplication.getInstance().getColoringUtils().tintRadioButton(mValueDelete);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mValueAll);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mValueOnlyImportant);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mValueNoNotif);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mValueDelete);
    }

    @Override
    public void hide() {
        // The check is cleared on every close; the next show checks the right button again before
        // the dialog appears.
        mValues.clearCheck();
        super.hide();
        // The field is nulled below, so a second hide in a row does not send onDialogClose again.
        if(mNotificationTypePickerListener != null) {
            mNotificationTypePickerListener.onDialogClose();
        }
        mNotificationTypePickerListener = null;
    }

    /**
     * showDelete and showNoNotif only control whether those two radio buttons are visible. topicId
     * drives both the preselection and the change that gets saved.
     */
    public void show(Integer iconRes, final String topicTitle, final String topicId, final NotificationTypePickerListener notificationTypePickerListener, boolean showDelete, boolean showNoNotif) {
        mNotificationTypePickerListener = notificationTypePickerListener;

        final int idToPreselect;
        // Worked example: an enabled topic with stored value 30 preselects All; an enabled topic
        // with 20, or with any value other than 30, preselects Only important; a topic that is not
        // enabled preselects No notifications.
        if(BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled(topicId)) {
            if(BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicNotificationValue(topicId).intValue() == 30) {
                idToPreselect = mValueAll.getId();
            } else {
                idToPreselect = mValueOnlyImportant.getId();
            }
        } else {
            idToPreselect = mValueNoNotif.getId();
        }
        // idToPreselect is final so the save handler can compare the final choice against the
        // starting one.
        mValues.check(idToPreselect);

        mValueNoNotif.setVisibility(showNoNotif ? View.VISIBLE : View.GONE);
        mValueDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);

        // Each show replaces the previous click listener, and the new one captures this call's
        // topicId, listener and preselected id.
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action action = null;
                Integer notificationValue = null;

                // Saving the starting choice unchanged only closes the dialog. There is no service
                // call, no local write, no onNotificationTypePicked and no analytics event, though
                // onDialogClose still fires through hide.
                if(idToPreselect == mValues.getCheckedRadioButtonId()) { // user did not change selection
                    hide();
                    return;
                } else if(mValues.getCheckedRadioButtonId() == mValueAll.getId()) {
                    // 30 and 20 are the values the preselection reads back, so saving All and
                    // reopening preselects All again.
                    notificationValue = 30;
                    action = Action.FOLLOW;
                } else if(mValues.getCheckedRadioButtonId() == mValueOnlyImportant.getId()) {
                    notificationValue = 20;
                    action = Action.FOLLOW;
                } else if(mValues.getCheckedRadioButtonId() == mValueNoNotif.getId()) {
                    // notificationValue stays null for both unfollow actions.
                    action = Action.UNFOLLOW;
                } else {
                    // This branch is reached for the Delete button and for any checked id not
                    // matched above.
                    action = Action.UNFOLLOW_AND_DELETE;
                }

                // A logged-in user's change is handed to the service and reported with true. For
                // everyone else, local preferences are updated right here and the change is
                // reported with false.
                if(BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
                    TopicFollowUnfollowService.startFollowService(getContext(), topicId, action, notificationValue);
                    notificationTypePickerListener.onNotificationTypePicked(action, true);
                } else {
                    if(action == Action.FOLLOW) {
                        // FOLLOW stores the topic with 30 or 20. Both unfollow actions remove the
                        // topic, and only UNFOLLOW_AND_DELETE also deletes it from the
                        // followed-topic history.
                        BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addTopic(topicId, notificationValue);
                    } else {
                        BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(topicId);
                        if (action == Action.UNFOLLOW_AND_DELETE) {
                            BaseApplication.getInstance().getSharedPrefsData().deleteFollowedTopicFromHistory(topicId);
                        }
                    }

                    notificationTypePickerListener.onNotificationTypePicked(action, false);
                }

                // ask for permissions
                if(action == Action.FOLLOW) {
                    // The permission prompt follows only a FOLLOW choice, and comes after the
                    // change has already been stored or sent.
                    BaseApplication.getInstance().showNotificationPermissionDialog(getContext());
                }

                // log event
                BaseApplication.getInstance().getAnalyticsTrackers().logFollowUnfollow(notificationValue);

                // The analytics event just above logs null for unfollow actions. hide runs last,
                // so the listener receives onNotificationTypePicked before onDialogClose.
                hide();
            }
        });

        // The title is the notifications title string, a space and the topic title; for example,
        // the topic "Elections" gives "<title> Elections".
        show(iconRes, getContext().getString(R.string.notifications_value_title) + " " + topicTitle, true);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.dialog_notification_types;
    }

    /**
     * onNotificationTypePicked fires only when the saved choice differs from the preselected one;
     * onDialogClose fires on a hide while a listener is set.
     */
    public interface NotificationTypePickerListener {
        void onNotificationTypePicked(Action action, boolean userLoggedIn);
        void onDialogClose();
    }

    /**
     * FOLLOW covers both All and Only important, which are told apart by the notification value,
     * 30 or 20.
     */
    public enum Action {
        FOLLOW,
        UNFOLLOW,
        UNFOLLOW_AND_DELETE;
    }

}
