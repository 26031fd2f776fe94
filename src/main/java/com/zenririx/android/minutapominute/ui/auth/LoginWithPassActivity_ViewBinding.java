/*
 * Connects LoginWithPassActivity's bound fields and click handlers to the views of its layout and
 * releases them again. The constructor looks each view up by id under the source view and wires
 * the login and help buttons to onLoginClick and onHelpClick. unbind undoes this, clears the
 * target's fields and detaches both listeners, and it may be called only once.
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

public class LoginWithPassActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LoginWithPassActivity target;

  private View view2131296641;

  private View view2131296642;

  public LoginWithPassActivity_ViewBinding(LoginWithPassActivity target) {
    // The single-argument form binds against the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LoginWithPassActivity_ViewBinding(final LoginWithPassActivity target, View source) {
    // The base binding runs first and binds the fields declared in BaseActivity.
    super(target, source);

    this.target = target;

    // Each quoted description names the field in the error raised when a view is missing or has
    // the wrong type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'mColorHolder'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.login_title, "field 'mTitle'", TextView.class);
    target.mSubitle = Utils.findRequiredViewAsType(source, R.id.login_subtitle, "field 'mSubitle'", TextView.class);
    View view;
    // The login button is looked up once as a plain View and then cast. The reference is kept in
    // view2131296641 so that unbind can still remove the listener after the target's field is
    // cleared.
    view = Utils.findRequiredView(source, R.id.login_button, "field 'mLoginButton' and method 'onLoginClick'");
    target.mLoginButton = Utils.castView(view, R.id.login_button, "field 'mLoginButton'", TextView.class);
    view2131296641 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not call
    // onLoginClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button_help, "field 'mHelpButton' and method 'onHelpClick'");
    target.mHelpButton = Utils.castView(view, R.id.login_button_help, "field 'mHelpButton'", TextView.class);
    view2131296642 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClick();
      }
    });
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'mEmail'", CustomEditText.class);
    target.mPass = Utils.findRequiredViewAsType(source, R.id.login_pass, "field 'mPass'", CustomEditText.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoginWithPassActivity target = this.target;
    // A second unbind fails here, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mColorHolder = null;
    target.mTitle = null;
    target.mSubitle = null;
    target.mLoginButton = null;
    target.mHelpButton = null;
    target.mEmail = null;
    target.mPass = null;
    target.mImage = null;

    // Listeners are removed through the stored views, since the target's fields have already been
    // nulled.
    view2131296641.setOnClickListener(null);
    view2131296641 = null;
    view2131296642.setOnClickListener(null);
    view2131296642 = null;

    super.unbind();
  }
}
