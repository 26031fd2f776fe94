/*
 * Looks up every view of the timeline screen by id and stores it in MainActivity's fields, then
 * clears them again on unbind. The constructor first lets BaseActivity_ViewBinding fill the shared
 * optional views from the same root, then binds this screen's views, all of them required. unbind
 * clears this screen's fields before handing over to the base class, so construction and teardown
 * run in opposite order over the two layers.
 */
package com.zenririx.android.minutapominute;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationCategoriesDialog;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationTypePickerDialog;
import com.zenririx.android.minutapominute.ui.views.SwipeRefreshLayoutWithFeatureWebScrollingFix;
import com.facebook.shimmer.ShimmerFrameLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Binds the timeline screen's views after the base binding has bound the shared ones. The drawer
 * fragment binds its own views.
 */
public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept apart from the base class's BaseActivity-typed target so this class can write
   * MainActivity's own fields. Both refer to the same activity, and each layer clears its own copy
   * in unbind.
   */
  private MainActivity target;

  /**
   * Used when the activity's layout fills the window, so lookups search the whole decor tree, the
   * same root the base binding reads.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against a root the caller chooses. Every lookup below searches only under source, so
   * each id must sit inside that tree.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // Runs first so the shared fields are set before this screen's. If a required lookup below
    // then throws, the base fields stay assigned, since nothing here unwinds them.
    super(target, source);

    this.target = target;

    // findRequired* throws if the id is missing or the view has another type. The quoted text
    // names the field in that error.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    // The list is found by the platform's android.R.id.list rather than an app id, so the layout
    // must declare it with that framework id.
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", StickyListHeadersListView.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarLogo = Utils.findRequiredViewAsType(source, R.id.toolbar_mpm_logo, "field 'mToolbarLogo'", ImageView.class);
    target.mToolbarLogoCZ = Utils.findRequiredViewAsType(source, R.id.toolbar_mpm_logo_cz, "field 'mToolbarLogoCZ'", ImageView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutWithFeatureWebScrollingFix.class);
    target.mTimelineLoading = Utils.findRequiredViewAsType(source, R.id.timelineLoadingHolder, "field 'mTimelineLoading'", FrameLayout.class);
    target.mFullScreenShimmer = Utils.findRequiredViewAsType(source, R.id.shimmer_view_fullscreen_container, "field 'mFullScreenShimmer'", ShimmerFrameLayout.class);
    target.mUnreadIcon = Utils.findRequiredViewAsType(source, R.id.unread_icon, "field 'mUnreadIcon'", ImageView.class);
    target.mUnreadLabel = Utils.findRequiredViewAsType(source, R.id.unread_label, "field 'mUnreadLabel'", TextView.class);
    // findRequiredView returns a plain View with no type check, so this field and the other plain
    // lookups accept whatever view sits under the id.
    target.mUnreadHolder = Utils.findRequiredView(source, R.id.unread_holder, "field 'mUnreadHolder'");
    target.mActivityBackground = Utils.findRequiredView(source, R.id.activity_background, "field 'mActivityBackground'");
    target.mNotificationCategoriesDialog = Utils.findRequiredViewAsType(source, R.id.notification_categories_dialog, "field 'mNotificationCategoriesDialog'", NotificationCategoriesDialog.class);
    target.mNotificationTypesDialog = Utils.findRequiredViewAsType(source, R.id.notification_types_dialog, "field 'mNotificationTypesDialog'", NotificationTypePickerDialog.class);
    target.mNotificationsHolder = Utils.findRequiredViewAsType(source, R.id.stickyNotifications, "field 'mNotificationsHolder'", LinearLayout.class);
    target.mNotificationsClickHolder = Utils.findRequiredViewAsType(source, R.id.stickyNotificationsPaddingHolder, "field 'mNotificationsClickHolder'", LinearLayout.class);
    target.mNotificationsIcon = Utils.findRequiredViewAsType(source, R.id.notificationsIcon, "field 'mNotificationsIcon'", LinearLayout.class);
    target.mNotificationsTopSeparator = Utils.findRequiredView(source, R.id.notificationsTopSeparator, "field 'mNotificationsTopSeparator'");
    target.mNotificationsTitle = Utils.findRequiredViewAsType(source, R.id.notificationsTitle, "field 'mNotificationsTitle'", TextView.class);
    target.mToastOffsetView = Utils.findRequiredView(source, R.id.toast_offset_view, "field 'mToastOffsetView'");
    target.mToastView = Utils.findRequiredViewAsType(source, R.id.toast_holder, "field 'mToastView'", LinearLayout.class);
  }

  /**
   * Clears only what this constructor set, so the activity stops holding references to these
   * views, then leaves the shared fields to the base class.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mListView = null;
    target.mShareView = null;
    target.mToolbar = null;
    target.mToolbarLogo = null;
    target.mToolbarLogoCZ = null;
    target.mSwipeRefreshLayout = null;
    target.mTimelineLoading = null;
    target.mFullScreenShimmer = null;
    target.mUnreadIcon = null;
    target.mUnreadLabel = null;
    target.mUnreadHolder = null;
    target.mActivityBackground = null;
    target.mNotificationCategoriesDialog = null;
    target.mNotificationTypesDialog = null;
    target.mNotificationsHolder = null;
    target.mNotificationsClickHolder = null;
    target.mNotificationsIcon = null;
    target.mNotificationsTopSeparator = null;
    target.mNotificationsTitle = null;
    target.mToastOffsetView = null;
    target.mToastView = null;

    // The base binding is cleared last, after this class's fields.
    super.unbind();
  }
}
