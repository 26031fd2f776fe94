/*
 * Binds and clears the toolbar field of IntroDialogsActivity. The one-argument constructor
 * searches the activity's decor view, while the two-argument one looks up R.id.toolbar in the
 * given view and assigns it. unbind nulls both the field and the stored target.
 */
package com.zenririx.android.minutapominute.ui.dialogs;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

public class IntroDialogsActivity_ViewBinding implements Unbinder {
  private IntroDialogsActivity target;

  public IntroDialogsActivity_ViewBinding(IntroDialogsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IntroDialogsActivity_ViewBinding(IntroDialogsActivity target, View source) {
    this.target = target;

    // Fails if the view is absent or is not a Toolbar.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    IntroDialogsActivity target = this.target;
    // A second unbind throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
