/*
 * Connects a search header row's views to its holder: the constructor finds the row container and
 * title view in the given row view, and fails if either is absent. unbind releases both
 * references.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

public class SearchActivity$SearchAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.HeaderViewHolder target;

  public SearchActivity$SearchAdapter$HeaderViewHolder_ViewBinding(
      SearchActivity.SearchAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.holder = Utils.findRequiredView(source, R.id.holder, "field 'holder'");
    target.headerName = Utils.findRequiredViewAsType(source, R.id.title, "field 'headerName'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.HeaderViewHolder target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
    target.headerName = null;
  }
}
