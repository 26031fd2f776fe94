/*
 * Finds the bookmarks screen's views under a root view, writes them into the activity's fields,
 * and sets those fields back to null on unbind. The base binding runs first in the constructor and
 * last in unbind. As a result, the base views are bound before these and cleared after them.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.ShareView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Binds the bookmarks screen after the base binding, whose error view is this list's empty state.
 */
public class BookmarksActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BookmarksActivity target;

  @UiThread
  public BookmarksActivity_ViewBinding(BookmarksActivity target) {
    // Uses the decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookmarksActivity_ViewBinding(BookmarksActivity target, View source) {
    super(target, source);

    // Kept so that unbind knows which activity to clear and can tell when it has already been
    // called.
    this.target = target;

    // A required lookup throws if the id is missing or the view has another class. The quoted
    // string names the field in that error.
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    // This is the platform's list id, not one from the app's R.
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", StickyListHeadersListView.class);
    target.mActivityBackground = Utils.findRequiredView(source, R.id.activity_background, "field 'mActivityBackground'");
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    BookmarksActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind throws at the check above.
    this.target = null;

    target.mSwipeRefresh = null;
    target.mListView = null;
    target.mActivityBackground = null;
    target.mShareView = null;
    target.mToolbar = null;

    super.unbind();
  }
}
