/*
 * Binds RegistrationSuccessActivity's six view fields and wires its two buttons to onDoneClick and
 * onGoBackClick, with a debounced listener on each. The constructors and unbind() follow the same
 * pattern as the other activity bindings: the base binding runs first, and teardown happens once,
 * with the base class last.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;

public class RegistrationSuccessActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind(); a second unbind() call sees null and throws.
   */
  private RegistrationSuccessActivity target;

  /**
   * Holds the done button so its listener can be removed in unbind().
   */
  private View mDoneButtonView;

  /**
   * Holds the go-back button so its listener can be removed in unbind().
   */
  private View mGoBackButtonView;

  public RegistrationSuccessActivity_ViewBinding(RegistrationSuccessActivity target) {
    // The activity's decor view is the root searched for every view id.
    this(target, target.getWindow().getDecorView());
  }

  public RegistrationSuccessActivity_ViewBinding(final RegistrationSuccessActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.registration_success_title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.registration_success_subtitle, "field 'mSubtitle'", TextView.class);
    target.mSubtitleTwo = Utils.findRequiredViewAsType(source, R.id.registration_success_subtitle_two, "field 'mSubtitleTwo'", TextView.class);
    // The view is looked up once, then cast into mButton and given the listener, so the field and
    // the click target are the same view.
    view = Utils.findRequiredView(source, R.id.registration_success_button, "field 'mButton' and method 'onDoneClick'");
    target.mButton = Utils.castView(view, R.id.registration_success_button, "field 'mButton'", TextView.class);
    mDoneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
    // Follows the same steps as the done button; a click ends in the activity's onGoBackClick,
    // which logs out.
    view = Utils.findRequiredView(source, R.id.registration_success_button_two, "field 'mButtonTwo' and method 'onGoBackClick'");
    target.mButtonTwo = Utils.castView(view, R.id.registration_success_button_two, "field 'mButtonTwo'", TextView.class);
    mGoBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoBackClick();
      }
    });
    // The image is bound after the buttons; the order of lookups does not matter to the activity,
    // which reads these fields only after bind returns.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    RegistrationSuccessActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTitle = null;
    target.mSubtitle = null;
    target.mSubtitleTwo = null;
    target.mButton = null;
    target.mButtonTwo = null;
    target.mImage = null;

    // Removing the listeners drops their captured reference to the activity.
    mDoneButtonView.setOnClickListener(null);
    mDoneButtonView = null;
    mGoBackButtonView.setOnClickListener(null);
    mGoBackButtonView = null;

    // The base class cleanup runs last.
    super.unbind();
  }
}
