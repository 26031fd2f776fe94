/*
 * Finds the row's tagsHolder layout and stores it on PopularTagsViewHolder; unbind drops the
 * reference again, so the holder no longer keeps the view.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.AutoArrangeLayout;

/**
 * Binds PopularTagsViewHolder's chip layout from its row.
 */
public class SearchActivity$SearchAdapter$PopularTagsViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.PopularTagsViewHolder target;

  @UiThread
  public SearchActivity$SearchAdapter$PopularTagsViewHolder_ViewBinding(SearchActivity.SearchAdapter.PopularTagsViewHolder target, View source) {
    this.target = target;

    // Throws if R.id.tagsHolder is missing or is not an AutoArrangeLayout; the quoted text names
    // the field in that error.
    target.autoArrangeLayout = Utils.findRequiredViewAsType(source, R.id.tagsHolder, "field 'autoArrangeLayout'", AutoArrangeLayout.class);
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.PopularTagsViewHolder target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autoArrangeLayout = null;
  }
}
