package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

/**
 * Binds TopicViewHolder from a found-topic row or from a popular-topic chip. Only the found-topic
 * row has row_holder, and show() null-checks it, so that lookup is optional.
 */
public class SearchActivity$SearchAdapter$TopicViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.TopicViewHolder target;

  @UiThread
  public SearchActivity$SearchAdapter$TopicViewHolder_ViewBinding(SearchActivity.SearchAdapter.TopicViewHolder target, View source) {
    this.target = target;

    // findRequired* throws if the id is missing or the view has another type. The quoted text
    // names the field in that error.
    // A popular-topic chip has no row_holder; there the field stays null.
    target.rowHolder = Utils.findOptionalViewAsType(source, R.id.row_holder, "field 'rowHolder'", View.class);
    target.topic = Utils.findRequiredViewAsType(source, R.id.topicTitle, "field 'topic'", TextView.class);
    target.topicHolder = Utils.findRequiredView(source, R.id.holder, "field 'topicHolder'");
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.TopicViewHolder target = this.target;
    // A second unbind throws because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowHolder = null;
    target.topic = null;
    target.topicHolder = null;
  }
}
