/*
 * Connects MagicLinkActivity's bound fields and click handlers to the views of its layout and
 * releases them again. The constructor looks each view up by id under the source view and wires
 * the send and password buttons to onSendMagicLinkClick and onLoginWithPassClick. unbind clears
 * the target's fields, detaches both listeners and lets the base binding release its own, and it
 * may run only once.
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

public class MagicLinkActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MagicLinkActivity target;

  private View view2131296650;

  private View view2131296652;

  public MagicLinkActivity_ViewBinding(MagicLinkActivity target) {
    // The single-argument form binds against the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MagicLinkActivity_ViewBinding(final MagicLinkActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each quoted description names the field in the error raised when a view is missing or has
    // the wrong type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'mColorHolder'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.magic_link_title, "field 'mTitle'", TextView.class);
    target.mSubitle = Utils.findRequiredViewAsType(source, R.id.magic_link_subtitle, "field 'mSubitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.magic_link_button, "field 'mButton' and method 'onSendMagicLinkClick'");
    target.mButton = Utils.castView(view, R.id.magic_link_button, "field 'mButton'", TextView.class);
    // The send button is kept in view2131296650 so that unbind can remove its listener after the
    // target's field is nulled.
    view2131296650 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not send two
    // links.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendMagicLinkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.magic_link_login_with_pass, "field 'mLoginWithPass' and method 'onLoginWithPassClick'");
    target.mLoginWithPass = Utils.castView(view, R.id.magic_link_login_with_pass, "field 'mLoginWithPass'", TextView.class);
    view2131296652 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginWithPassClick();
      }
    });
    target.mMagicLinkImage = Utils.findRequiredViewAsType(source, R.id.magic_link_image, "field 'mMagicLinkImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    MagicLinkActivity target = this.target;
    // A second unbind fails here, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mColorHolder = null;
    target.mTitle = null;
    target.mSubitle = null;
    target.mButton = null;
    target.mLoginWithPass = null;
    target.mMagicLinkImage = null;

    // Listeners are detached through the stored views before the base binding is released.
    view2131296650.setOnClickListener(null);
    view2131296650 = null;
    view2131296652.setOnClickListener(null);
    view2131296652 = null;

    super.unbind();
  }
}
