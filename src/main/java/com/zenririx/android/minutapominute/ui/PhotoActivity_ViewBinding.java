package com.zenririx.android.minutapominute.ui;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.photo_view.PhotoView;

/**
 * Binds the photo viewer's toolbar, zoomable photo and progress holder after the base binding.
 */
public class PhotoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PhotoActivity target;

  @UiThread
  public PhotoActivity_ViewBinding(PhotoActivity target) {
    // Uses the decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoActivity_ViewBinding(PhotoActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequired* throws if the id is missing or the view has another type. The quoted text
    // names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPhotoImage = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mPhotoImage'", PhotoView.class);
    target.mProgressHolder = Utils.findRequiredView(source, R.id.photo_progress_holder, "field 'mProgressHolder'");
  }

  @Override
  public void unbind() {
    PhotoActivity target = this.target;
    // A second unbind throws because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mPhotoImage = null;
    target.mProgressHolder = null;

    // The base binding is cleared last, after this class's fields.
    super.unbind();
  }
}
