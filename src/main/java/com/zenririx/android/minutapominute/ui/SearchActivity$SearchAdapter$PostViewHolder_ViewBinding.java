/*
 * Puts the post row's container view into its holder's mpmHolder field when constructed, and
 * clears it on unbind. The target is nulled first, so a repeated unbind throws
 * IllegalStateException instead of touching a released holder.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

public class SearchActivity$SearchAdapter$PostViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.PostViewHolder target;

  public SearchActivity$SearchAdapter$PostViewHolder_ViewBinding(
      SearchActivity.SearchAdapter.PostViewHolder target, View source) {
    this.target = target;

    target.mpmHolder = Utils.findRequiredView(source, R.id.mpm_holder, "field 'mpmHolder'");
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.PostViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mpmHolder = null;
  }
}
