/*
 * Connects ProfileActivity's annotated fields and click methods to views in the layout. The
 * constructor looks up each required view by id, casts it, stores it in the target and installs
 * debouncing click listeners on the profile button and the logout text. Those two views are kept
 * in fields so that unbind can detach their listeners, after which unbind clears every target
 * field and then the base binding. A lookup that finds no view, or a view of the wrong type, fails
 * inside the Utils helpers, and the quoted description names the field or method involved.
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

public class ProfileActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ProfileActivity target;

    private View view7f0902ba;
    private View view7f090188;

    public ProfileActivity_ViewBinding(ProfileActivity target) {
        // With no explicit source the activity's decor view is searched, so binding has to follow
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mScreenBackground = Utils.findRequiredView(source, R.id.screenBackground, "field 'mScreenBackground'");
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.profile_title, "field 'mTitle'", TextView.class);
        target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.profile_subtitle, "field 'mSubtitle'", TextView.class);
        // One lookup serves the field and both click methods, so all three share this view.
        view = Utils.findRequiredView(source, R.id.profile_button, "field 'mButton', method 'onProfileClick', and method 'onWebClick'");
        target.mButton = Utils.castView(view, R.id.profile_button, "field 'mButton'", TextView.class);
        view7f0902ba = view;
        // A single listener calls onProfileClick and then onWebClick in that order; the debouncing
        // base class filters rapid repeat taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onProfileClick();
                target.onWebClick();
            }
        });
        target.mProfileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'mProfileImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.logout, "field 'mLogout' and method 'onLogout'");
        target.mLogout = Utils.castView(view, R.id.logout, "field 'mLogout'", TextView.class);
        view7f090188 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLogout();
            }
        });
    }

    @Override
    public void unbind() {
        ProfileActivity target = this.target;
        // A second unbind is rejected rather than working on views that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mScreenBackground = null;
        target.mTitle = null;
        target.mSubtitle = null;
        target.mButton = null;
        target.mProfileImage = null;
        target.mLogout = null;

        // Listeners are removed before the view references are dropped, so the views stop holding
        // the anonymous listeners that reference the target.
        view7f0902ba.setOnClickListener(null);
        view7f0902ba = null;
        view7f090188.setOnClickListener(null);
        view7f090188 = null;

        // The base binding is cleared last, after this class's own fields.
        super.unbind();
    }
}
