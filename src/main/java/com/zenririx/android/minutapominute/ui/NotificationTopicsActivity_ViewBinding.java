/*
 * Binds NotificationTopicsActivity's annotated view fields. The constructor looks up nine views by
 * id, by default in the window's decor view, and assigns each to the activity's field. Lookups
 * that are typed cast to ObservableScrollView, ProgressWheel, LinearLayout, Toolbar or
 * NotificationTypePickerDialog, and they throw if the view is missing or has another type. unbind
 * nulls the same nine fields and then runs the base class cleanup. No listeners are set here.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationTypePickerDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class NotificationTopicsActivity_ViewBinding extends BaseActivity_ViewBinding {

    private NotificationTopicsActivity target;

    @UiThread
    public NotificationTopicsActivity_ViewBinding(NotificationTopicsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NotificationTopicsActivity_ViewBinding(NotificationTopicsActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // The holder view is assigned to mColorHolder as a plain View, with no cast.
        target.mColorHolder = Utils.findRequiredView(source, R.id.holder, "field 'mColorHolder'");
        target.mDataHolder = Utils.findRequiredViewAsType(source, R.id.topicsHolder, "field 'mDataHolder'", LinearLayout.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ObservableScrollView.class);
        target.mPaddingHolder = Utils.findRequiredViewAsType(source, R.id.paddingHolder, "field 'mPaddingHolder'", LinearLayout.class);
        target.mLoadingHolder = Utils.findRequiredView(source, R.id.loadingProgressHolder, "field 'mLoadingHolder'");
        target.mLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'mLoadingProgressBar'", ProgressWheel.class);
        // The picker dialog is a view from the layout, looked up by id like the others.
        target.mNotificationTypePicker = Utils.findRequiredViewAsType(source, R.id.notification_types_dialog, "field 'mNotificationTypePicker'", NotificationTypePickerDialog.class);
        target.mLimitErrorHolder = Utils.findRequiredViewAsType(source, R.id.limit_error_holder, "field 'mLimitErrorHolder'", LinearLayout.class);
    }

    @Override
    public void unbind() {

        NotificationTopicsActivity target = this.target;

        // A second unbind throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.mToolbar = null;
        target.mColorHolder = null;
        target.mDataHolder = null;
        target.mScrollView = null;
        target.mPaddingHolder = null;
        target.mLoadingHolder = null;
        target.mLoadingProgressBar = null;
        target.mNotificationTypePicker = null;
        target.mLimitErrorHolder = null;

        super.unbind();
    }
}
