/*
 * Binds the old bookmarks screen's seven views into the activity's fields under a given root, and
 * nulls those fields on unbind. The base binding runs first in the constructor and last in unbind.
 * Every lookup is required, so a missing id or a view of the wrong class fails when the binding is
 * built.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.ShareView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Binds the old bookmarks screen after the base binding. It has its own empty view.
 */
public class OldBookmarksActivity_ViewBinding extends BaseActivity_ViewBinding {
  private OldBookmarksActivity target;

  @UiThread
  public OldBookmarksActivity_ViewBinding(OldBookmarksActivity target) {
    // Uses the decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OldBookmarksActivity_ViewBinding(OldBookmarksActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // This is the platform's list id, not one from the app's R.
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", StickyListHeadersListView.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
    // The holder is bound as a plain View, while its title must be a TextView so the screen can
    // set its text.
    target.mNoDataHolder = Utils.findRequiredView(source, R.id.bookmarksNoDataHolder, "field 'mNoDataHolder'");
    target.mNoDataTitle = Utils.findRequiredViewAsType(source, R.id.bookmarksNoDataTitle, "field 'mNoDataTitle'", TextView.class);
    target.mActivityBackground = Utils.findRequiredView(source, R.id.activity_background, "field 'mActivityBackground'");
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    OldBookmarksActivity target = this.target;
    // Bindings are single-use. After one unbind, target is null, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
    target.mShareView = null;
    target.mNoDataHolder = null;
    target.mNoDataTitle = null;
    target.mActivityBackground = null;
    target.mSwipeRefresh = null;

    // The base fields are cleared last, mirroring the constructor, where they are bound first.
    super.unbind();
  }
}
