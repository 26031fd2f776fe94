/*
 * ButterKnife view binding for ImportantNotificationsActivity, which fills its annotated view
 * fields from a root view and clears them again on unbind. The superclass binding handles its own
 * fields first, then each field here is looked up by id with a required-view call that fails when
 * the view is missing or of the wrong type. unbind nulls the fields and then delegates to the
 * superclass.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

public class ImportantNotificationsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ImportantNotificationsActivity target;

  public ImportantNotificationsActivity_ViewBinding(
      ImportantNotificationsActivity target) {
    // With no root given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public ImportantNotificationsActivity_ViewBinding(
      ImportantNotificationsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.color_holder, "field 'mColorHolder'");
    target.mPaddingHolder = Utils.findRequiredViewAsType(source, R.id.paddingHolder, "field 'mPaddingHolder'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ObservableScrollView.class);
    target.mSectionTitle = Utils.findRequiredViewAsType(source, R.id.header, "field 'mSectionTitle'", TextView.class);
    target.mImportantCategoriesHolder = Utils.findRequiredViewAsType(source, R.id.important_notif_categories_holder, "field 'mImportantCategoriesHolder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ImportantNotificationsActivity target = this.target;
    // A binding can be cleared once, and a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mColorHolder = null;
    target.mPaddingHolder = null;
    target.mScrollView = null;
    target.mSectionTitle = null;
    target.mImportantCategoriesHolder = null;

    // The superclass fields are cleared after this class's own fields.
    super.unbind();
  }
}
