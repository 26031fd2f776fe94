/*
 * Binds MpmPhotoActivity's annotated view fields. The constructors look up each view by id, by
 * default in the window's decor view, and assign it to the activity's field; ButterKnife's
 * required lookups throw if an id is missing or has the wrong type. unbind nulls those fields and
 * then runs the base class cleanup.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class MpmPhotoActivity_ViewBinding extends BaseActivity_ViewBinding {

    private MpmPhotoActivity target;


    @UiThread
    public MpmPhotoActivity_ViewBinding(MpmPhotoActivity target) {
        // Searches the whole window, so it must be called after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MpmPhotoActivity_ViewBinding(MpmPhotoActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mPhotoImage = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mPhotoImage'", ImageView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mProgressHolder = Utils.findRequiredView(source, R.id.photo_progress_holder, "field 'mProgressHolder'");
        target.mProgressWheel = Utils.findRequiredViewAsType(source, R.id.photo_progress_bar, "field 'mProgressWheel'", ProgressWheel.class);
        target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    }

    @Override
    public void unbind() {

        MpmPhotoActivity target = this.target;

        // A second call to unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mPhotoImage = null;
        target.mToolbar = null;
        target.mProgressHolder = null;
        target.mProgressWheel = null;
        target.mHolder = null;

        super.unbind();
    }
}
