package com.zenririx.android.minutapominute.ui;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;

/**
 * Binds the trending topics screen after the base binding. The empty state is the base
 * full-screen error view, bound here a second time under its own field.
 */
public class TrendingTopicsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private TrendingTopicsActivity target;

  @UiThread
  public TrendingTopicsActivity_ViewBinding(TrendingTopicsActivity target) {
    // Uses the decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrendingTopicsActivity_ViewBinding(TrendingTopicsActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequired* throws if the id is missing or the view has another type. The quoted text
    // names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.holder, "field 'mColorHolder'");
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecycler'", RecyclerView.class);
    target.mEmptyStateHolder = Utils.findRequiredView(source, R.id.no_connection_holder, "field 'mEmptyStateHolder'");
  }

  @Override
  public void unbind() {
    TrendingTopicsActivity target = this.target;
    // A second unbind throws because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mColorHolder = null;
    target.mRecycler = null;
    target.mEmptyStateHolder = null;

    // The base binding is cleared last, after this class's fields.
    super.unbind();
  }
}
