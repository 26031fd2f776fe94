/*
 * Assigns each of LiveActivity's view fields from the layout by id after the base class binds its
 * own fields, and sets them all back to null on unbind.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.facebook.shimmer.ShimmerFrameLayout;

public class LiveActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LiveActivity target;

  public LiveActivity_ViewBinding(LiveActivity target) {
    // Searches the whole window decor view, so the layout must already be set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  public LiveActivity_ViewBinding(LiveActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each required lookup throws if the id is missing or the view has the wrong type, and names
    // the field in the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Plain View fields need no cast, so they use findRequiredView.
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", ObservableWebView.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
    target.mTimelineLoading = Utils.findRequiredViewAsType(source, R.id.timelineLoadingHolder, "field 'mTimelineLoading'", FrameLayout.class);
    target.mFullScreenShimmer = Utils.findRequiredViewAsType(source, R.id.shimmer_view_fullscreen_container, "field 'mFullScreenShimmer'", ShimmerFrameLayout.class);
    target.mToolbarCustomHolder = Utils.findRequiredViewAsType(source, R.id.toolbar_custom_holder, "field 'mToolbarCustomHolder'", LinearLayout.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.liveBadgeHolder = Utils.findRequiredViewAsType(source, R.id.live_badge_holder, "field 'liveBadgeHolder'", LinearLayout.class);
    target.liveBadgeDot = Utils.findRequiredView(source, R.id.live_badge_dot, "field 'liveBadgeDot'");
    target.mLiveBadgeText = Utils.findRequiredViewAsType(source, R.id.live_badge_text, "field 'mLiveBadgeText'", TextView.class);
  }

  @Override
  public void unbind() {
    LiveActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mHolder = null;
    target.mWebView = null;
    target.mShareView = null;
    target.mTimelineLoading = null;
    target.mFullScreenShimmer = null;
    target.mToolbarCustomHolder = null;
    target.mToolbarTitle = null;
    target.liveBadgeHolder = null;
    target.liveBadgeDot = null;
    target.mLiveBadgeText = null;

    // The base-class fields are cleared only after this class's fields are set to null.
    super.unbind();
  }
}
