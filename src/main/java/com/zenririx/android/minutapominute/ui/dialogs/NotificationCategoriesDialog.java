/*
 * A dialog that lists notification categories. Its positive button closes the dialog and asks the
 * application to show the notification-permission dialog. The category rows are built by
 * ImportantNotificationsActivity.showCategories inside a holder that is emptied first. That
 * rebuild runs both when colors are applied and when showImportantCategoriesPopup opens the
 * dialog. The two view fields stay null until referenceViews runs, and showColors and addData both
 * use them.
 */
package com.zenririx.android.minutapominute.ui.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.ImportantNotificationsActivity;
import com.zenririx.android.minutapominute.ui.dialog.BaseDialog;

public class NotificationCategoriesDialog extends BaseDialog {

    private LinearLayout mCategoriesHolder;
    private TextView mPositiveButtonView;

    public NotificationCategoriesDialog(Context context) {
        super(context);
    }

    public NotificationCategoriesDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationCategoriesDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotificationCategoriesDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void referenceViews(View layout) {
        mCategoriesHolder = (LinearLayout) layout.findViewById(R.id.dialog_notification_categories_holder);

        mPositiveButtonView = (TextView) layout.findViewById(R.id.dialog_notification_categories_positive_button);
        // The listener hides this dialog before requesting the permission dialog, so this one is
        // already closed when the next one is asked for.
        mPositiveButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                BaseApplication.getInstance().showNotificationPermissionDialog(getContext());
            }
        });
    }

    @Override
    public void showColors() {
        super.showColors();

        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mPositiveButtonView);
        BaseApplication.getInstance().getColoringUtils().tintRedButton(mPositiveButtonView);

        // Colors are applied and then the category rows are rebuilt, so a color refresh also
        // recreates the rows through the same path the popup uses.
        addData();
    }

    private void addData() {
        // reset layout
        mCategoriesHolder.removeAllViews();

        // The earlier removeAllViews is what lets this be called repeatedly: without it, each call
        // would add a second set of category rows after the old ones.
        ImportantNotificationsActivity.showCategories(getContext(), mCategoriesHolder);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.dialog_notification_categories;
    }

    public void showImportantCategoriesPopup() {
        // The rows are filled before show is called. The null icon and the false flag go to
        // BaseDialog's show, which decides what they do.
        addData();
        show(null, getContext().getString(R.string.notif_intro_dialog_categories_title), false);
    }
}
