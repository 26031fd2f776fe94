/*
 * Binds the what-is-new layout's views and click handlers to the activity's fields and methods,
 * and clears them again on unbind. The constructor looks up each required view by id, fills four
 * fields, and attaches debounced click listeners that call onCloseClick and onMyTopicsClick. The
 * two clickable views are kept so that unbind can detach their listeners.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

public class WhatIsNewActivity_ViewBinding implements Unbinder {
  private WhatIsNewActivity target;

  private View viewCloseButton;

  private View viewButton;

  public WhatIsNewActivity_ViewBinding(WhatIsNewActivity target) {
    // With only the activity given, views are searched from its window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public WhatIsNewActivity_ViewBinding(final WhatIsNewActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.what_is_new_version, "field 'mVersion'", TextView.class);
    target.mMainHolder = Utils.findRequiredViewAsType(source, R.id.what_is_new_main_holder, "field 'mMainHolder'", LinearLayout.class);
    target.mCloseButtonHolder = Utils.findRequiredViewAsType(source, R.id.what_is_new_email_close_button_holder, "field 'mCloseButtonHolder'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.what_is_new_close_button, "method 'onCloseClick'");
    viewCloseButton = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap triggers onCloseClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.what_is_new_button, "method 'onMyTopicsClick'");
    viewButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMyTopicsClick();
      }
    });
  }

  @Override
  public void unbind() {
    WhatIsNewActivity target = this.target;
    // A second unbind throws, because the first call clears target here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mVersion = null;
    target.mMainHolder = null;
    target.mCloseButtonHolder = null;

    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;
    viewButton.setOnClickListener(null);
    viewButton = null;
  }
}
