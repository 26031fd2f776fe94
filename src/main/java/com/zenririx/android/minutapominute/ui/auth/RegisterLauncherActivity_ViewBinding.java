/*
 * Connects RegisterLauncherActivity's fields to views in a view hierarchy and routes two button
 * clicks to the activity's handlers. The one-argument constructor uses the activity window's decor
 * view as that hierarchy, and the two-argument constructor does the lookups after the base binding
 * has done its own. Each view marked required must be present and of the given type, or binding
 * fails with a message naming the field. unbind() reverses everything once: it nulls the
 * activity's fields, detaches both click listeners, then lets the base class clear its own
 * bindings.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.views.CustomEditText;

public class RegisterLauncherActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The bound activity; null after unbind(), and unbind() uses that null to reject a second call.
   */
  private RegisterLauncherActivity target;

  /**
   * Kept so unbind() can remove the click listener set on the register button.
   */
  private View mButtonView;

  /**
   * Kept so unbind() can remove the click listener set on the continue-without-login view.
   */
  private View mContinueWithoutLoginView;

  public RegisterLauncherActivity_ViewBinding(RegisterLauncherActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterLauncherActivity_ViewBinding(final RegisterLauncherActivity target, View source) {
    // The base binding runs first, so the fields it owns are filled before this class fills its
    // own.
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'mColorHolder'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.register_launcher_title, "field 'mTitle'", TextView.class);
    target.mSubitle = Utils.findRequiredViewAsType(source, R.id.register_launcher_subtitle, "field 'mSubitle'", TextView.class);
    // The view is fetched once and used for both the field and the click listener, so the listener
    // is attached to the same view the field holds.
    view = Utils.findRequiredView(source, R.id.register_launcher_button, "field 'mButton' and method 'onLoginRegisterClick'");
    target.mButton = Utils.castView(view, R.id.register_launcher_button, "field 'mButton'", TextView.class);
    mButtonView = view;
    // The debouncing listener passes a click on to doClick only when no other debounced click is
    // already being handled, so one fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginRegisterClick();
      }
    });
    // This view goes through the same steps as the register button: fetch, cast into the field,
    // keep a reference, then attach a debounced click listener.
    view = Utils.findRequiredView(source, R.id.register_launcher_without_login, "field 'mContinueWithoutLogin' and method 'onContinueWithoutLoginClick'");
    target.mContinueWithoutLogin = Utils.castView(view, R.id.register_launcher_without_login, "field 'mContinueWithoutLogin'", TextView.class);
    mContinueWithoutLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueWithoutLoginClick();
      }
    });
    // The remaining views have no click handlers here and are only checked and assigned.
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.register_launcher_email, "field 'mEmail'", CustomEditText.class);
    target.mAgreementLabel = Utils.findRequiredViewAsType(source, R.id.register_launcher_agreement, "field 'mAgreementLabel'", TextView.class);
    target.mAgreementTermsLabel = Utils.findRequiredViewAsType(source, R.id.register_launcher_agreement_policy, "field 'mAgreementTermsLabel'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mGoogleSignInButton = Utils.findRequiredView(source, R.id.register_launcher_google_button, "field 'mGoogleSignInButton'");
    target.mSeparatorHolder = Utils.findRequiredView(source, R.id.register_launcher_separator_holder, "field 'mSeparatorHolder'");
    target.mSeparatorLeft = Utils.findRequiredView(source, R.id.register_launcher_separator_left, "field 'mSeparatorLeft'");
    target.mSeparatorRight = Utils.findRequiredView(source, R.id.register_launcher_separator_right, "field 'mSeparatorRight'");
    target.mSeparatorText = Utils.findRequiredViewAsType(source, R.id.register_launcher_separator_text, "field 'mSeparatorText'", TextView.class);
  }

  @Override
  public void unbind() {
    RegisterLauncherActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared before the fields so that any further unbind() call fails right away.
    this.target = null;

    target.mToolbar = null;
    target.mColorHolder = null;
    target.mTitle = null;
    target.mSubitle = null;
    target.mButton = null;
    target.mContinueWithoutLogin = null;
    target.mEmail = null;
    target.mAgreementLabel = null;
    target.mAgreementTermsLabel = null;
    target.mImage = null;
    target.mGoogleSignInButton = null;
    target.mSeparatorHolder = null;
    target.mSeparatorLeft = null;
    target.mSeparatorRight = null;
    target.mSeparatorText = null;

    // Detaching the listeners drops their reference to the activity, so a view that outlives the
    // screen does not keep it in memory.
    mButtonView.setOnClickListener(null);
    mButtonView = null;
    mContinueWithoutLoginView.setOnClickListener(null);
    mContinueWithoutLoginView = null;

    // The base class unbinds last, after this subclass has cleared all of its own references.
    super.unbind();
  }
}
