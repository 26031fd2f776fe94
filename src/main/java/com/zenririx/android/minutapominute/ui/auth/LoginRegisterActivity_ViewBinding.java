/*
 * Connects LoginRegisterActivity to its layout: the constructor looks up each bound view by id
 * inside a source view, stores it in the activity's field, and puts click listeners on the three
 * views that have @OnClick handlers. unbind undoes this by nulling those fields, removing the
 * listeners and then letting the base binding release its own. A binding can be unbound only once,
 * and a second call throws.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;

public class LoginRegisterActivity_ViewBinding extends BaseActivity_ViewBinding {

    /**
     * Cleared by unbind; a null value marks this binding as already released.
     */
    private LoginRegisterActivity target;

    /**
     * The three views that get click listeners, kept so unbind can remove them: the action button,
     * the mode label and the show-password icon.
     */
    private View view2131362052;
    private View view2131362055;
    private View view2131362266;

    @UiThread
    public LoginRegisterActivity_ViewBinding(final LoginRegisterActivity target) {
        // With no explicit source, the lookups search the activity's whole window decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginRegisterActivity_ViewBinding(final LoginRegisterActivity target, final View source) {
        // BaseActivity's own no-connection fields are bound too, as its showNetworkErrorView uses them.
        super(target, source);
        this.target = target;

        View view;
        // Each required lookup fails with an error naming the quoted field when the id is missing
        // or has the wrong type, so the layout and these fields must match.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mHolder = Utils.findRequiredView(source, R.id.loginRegisterHolder, "field 'mHolder'");
        view = Utils.findRequiredView(source, R.id.loginRegisterButton, "field 'mLoginRegisterButton' and method 'onLoginRegisterClick'");
        target.mLoginRegisterButton = Utils.castView(view, R.id.loginRegisterButton, "field 'mLoginRegisterButton'", Button.class);
        view2131362052 = view;
        // Debounced, so quick repeated taps do not call onLoginRegisterClick several times in a
        // row and start duplicate requests.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(final View p0) {
                target.onLoginRegisterClick();
            }
        });
        target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.loginRegisterSubtitle, "field 'mSubtitle'", TextView.class);
        target.mTerms = Utils.findRequiredViewAsType(source, R.id.loginRegisterTerms, "field 'mTerms'", TextView.class);
        view = Utils.findRequiredView(source, R.id.loginRegisterModeChange, "field 'mModeChangeLabel' and method 'onModeChangeClick'");
        target.mModeChangeLabel = Utils.castView(view, R.id.loginRegisterModeChange, "field 'mModeChangeLabel'", TextView.class);
        view2131362055 = view;
        // Same debounced wiring for the mode label, which calls onModeChangeClick.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(final View p0) {
                target.onModeChangeClick();
            }
        });
        target.mEmail = Utils.findRequiredViewAsType(source, R.id.loginRegisterEmail, "field 'mEmail'", EditText.class);
        target.mPass = Utils.findRequiredViewAsType(source, R.id.loginRegisterPass, "field 'mPass'", EditText.class);
        target.mPassHolder = Utils.findRequiredView(source, R.id.loginRegisterPassHolder, "field 'mPassHolder'");
        target.mPaddingHolder = Utils.findRequiredView(source, R.id.padding_holder, "field 'mPaddingHolder'");
        target.mBottomNoConnectionTitle = Utils.findRequiredViewAsType(source, R.id.no_connection_bottom_title, "field 'mBottomNoConnectionTitle'", TextView.class);
        target.mBottomNoConnectionMessage = Utils.findRequiredViewAsType(source, R.id.no_connection_bottom_message, "field 'mBottomNoConnectionMessage'", TextView.class);
        target.mBottomNoConnectionImage = Utils.findRequiredViewAsType(source, R.id.no_connection_bottom_icon, "field 'mBottomNoConnectionImage'", ImageView.class);
        target.mBottomNoConnectionHolder = Utils.findRequiredView(source, R.id.no_connection_bottom_holder, "field 'mBottomNoConnectionHolder'");
        target.mBottomNoConnectionOffsetView = Utils.findRequiredView(source,
                                                                      R.id.no_connection_bottom_offset_view,
                                                                      "field 'mBottomNoConnectionOffsetView'");
        target.mBottomNoConnectionIconHolder = Utils.findRequiredView(source,
                                                                      R.id.no_connection_bottom_icon_holder,
                                                                      "field 'mBottomNoConnectionIconHolder'");
        view = Utils.findRequiredView(source, R.id.showPassIcon, "field 'mShowPassIcon' and method 'onShowPassClick'");
        target.mShowPassIcon = Utils.castView(view, R.id.showPassIcon, "field 'mShowPassIcon'", ImageView.class);
        view2131362266 = view;
        // Same wiring for the show-password icon, which calls onShowPassClick.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(final View p0) {
                target.onShowPassClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the field be cleared first, so any later unbind call hits the null
        // check and throws.
        LoginRegisterActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mToolbar = null;
        target.mHolder = null;
        target.mLoginRegisterButton = null;
        target.mSubtitle = null;
        target.mTerms = null;
        target.mModeChangeLabel = null;
        target.mEmail = null;
        target.mPass = null;
        target.mPassHolder = null;
        target.mPaddingHolder = null;
        target.mBottomNoConnectionTitle = null;
        target.mBottomNoConnectionMessage = null;
        target.mBottomNoConnectionImage = null;
        target.mBottomNoConnectionHolder = null;
        target.mBottomNoConnectionOffsetView = null;
        target.mBottomNoConnectionIconHolder = null;
        target.mShowPassIcon = null;

        // Removing the listeners drops their references to the activity before the view fields are
        // forgotten.
        view2131362052.setOnClickListener(null);
        view2131362052 = null;
        view2131362055.setOnClickListener(null);
        view2131362055 = null;
        view2131362266.setOnClickListener(null);
        view2131362266 = null;
        // The base binding's fields are released last.
        super.unbind();
    }
}
