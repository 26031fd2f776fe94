/*
 * Looks up the loading row's holder view in source and stores it on LoaderViewHolder; unbind
 * clears that field again.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

/**
 * Binds LoaderViewHolder's holder view from the loading row.
 */
public class SearchActivity$SearchAdapter$LoaderViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.LoaderViewHolder target;

  @UiThread
  public SearchActivity$SearchAdapter$LoaderViewHolder_ViewBinding(SearchActivity.SearchAdapter.LoaderViewHolder target, View source) {
    this.target = target;

    // The field called holder is filled from R.id.loadingHolder; a missing view throws, naming the
    // field from the quoted text.
    target.holder = Utils.findRequiredView(source, R.id.loadingHolder, "field 'holder'");
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.LoaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind throw instead of clearing twice.
    this.target = null;

    target.holder = null;
  }
}
