package com.zenririx.android.minutapominute;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;

/**
 * Binds BaseActivity's shared views: the bottom and full-screen no-connection views, the toolbar
 * separator and the choice dialog. The screens' own bindings extend this one and call it first.
 * Not every screen holds all of these views (BaseActivity null-checks them), so each lookup is
 * optional and a missing view leaves its field null.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    // Uses the decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // findOptionalViewAsType returns null for a missing id and throws only for a view of another
    // type. The quoted text names the field in that error.
    target.mBottomNoConnectionHolder = Utils.findOptionalViewAsType(source, R.id.no_connection_bottom_holder, "field 'mBottomNoConnectionHolder'", View.class);
    target.mBottomNoConnectionIconHolder = Utils.findOptionalViewAsType(source, R.id.no_connection_bottom_icon_holder, "field 'mBottomNoConnectionIconHolder'", View.class);
    target.mBottomNoConnectionImage = Utils.findOptionalViewAsType(source, R.id.no_connection_bottom_icon, "field 'mBottomNoConnectionImage'", ImageView.class);
    target.mBottomNoConnectionTitle = Utils.findOptionalViewAsType(source, R.id.no_connection_bottom_title, "field 'mBottomNoConnectionTitle'", TextView.class);
    target.mBottomNoConnectionMessage = Utils.findOptionalViewAsType(source, R.id.no_connection_bottom_message, "field 'mBottomNoConnectionMessage'", TextView.class);
    target.mBottomNoConnectionOffsetView = Utils.findOptionalViewAsType(source, R.id.no_connection_bottom_offset_view, "field 'mBottomNoConnectionOffsetView'", View.class);
    target.mMainNoConnectionHolder = Utils.findOptionalViewAsType(source, R.id.no_connection_holder, "field 'mMainNoConnectionHolder'", View.class);
    target.mMainNoConnectionIcon = Utils.findOptionalViewAsType(source, R.id.no_connection_icon, "field 'mMainNoConnectionIcon'", ImageView.class);
    target.mMainNoConnectionTitle = Utils.findOptionalViewAsType(source, R.id.no_connection_title, "field 'mMainNoConnectionTitle'", TextView.class);
    target.mMainNoConnectionMessage = Utils.findOptionalViewAsType(source, R.id.no_connection_message, "field 'mMainNoConnectionMessage'", TextView.class);
    target.mMainNoConnectionRetry = Utils.findOptionalViewAsType(source, R.id.no_connection_retry_button, "field 'mMainNoConnectionRetry'", TextView.class);
    target.mToolbarSeparator = Utils.findOptionalViewAsType(source, R.id.toolbar_separator, "field 'mToolbarSeparator'", View.class);
    target.mChoiceDialog = Utils.findOptionalViewAsType(source, R.id.choice_dialog, "field 'mChoiceDialog'", ChoiceBottomDialog.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomNoConnectionHolder = null;
    target.mBottomNoConnectionIconHolder = null;
    target.mBottomNoConnectionImage = null;
    target.mBottomNoConnectionTitle = null;
    target.mBottomNoConnectionMessage = null;
    target.mBottomNoConnectionOffsetView = null;
    target.mMainNoConnectionHolder = null;
    target.mMainNoConnectionIcon = null;
    target.mMainNoConnectionTitle = null;
    target.mMainNoConnectionMessage = null;
    target.mMainNoConnectionRetry = null;
    target.mToolbarSeparator = null;
    target.mChoiceDialog = null;
  }
}
