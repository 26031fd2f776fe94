/*
 * Fills a TrendingTopicViewHolder with its row container, name and label texts, arrow image and
 * separator, all found in the item view; unbind nulls each field again. Every lookup is required,
 * so the row layout must contain all five ids.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

/**
 * Binds one trending topic row from its item view.
 */
public class TrendingTopicsActivity$TrendingTopicViewHolder_ViewBinding implements Unbinder {
  private TrendingTopicsActivity.TrendingTopicViewHolder target;

  @UiThread
  public TrendingTopicsActivity$TrendingTopicViewHolder_ViewBinding(TrendingTopicsActivity.TrendingTopicViewHolder target, View source) {
    this.target = target;

    // Each findRequired call throws if its id is missing, and the typed ones also throw if the
    // view has another class; the quoted text names the field.
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.trendingTopicName = Utils.findRequiredViewAsType(source, R.id.trending_topic_name, "field 'trendingTopicName'", TextView.class);
    target.trendingTopicLabel = Utils.findRequiredViewAsType(source, R.id.trending_topic_label, "field 'trendingTopicLabel'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.trending_topic_arrow, "field 'arrow'", ImageView.class);
    target.separator = Utils.findRequiredView(source, R.id.trending_topic_separator, "field 'separator'");
  }

  @Override
  public void unbind() {
    TrendingTopicsActivity.TrendingTopicViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw rather than run a second time.
    this.target = null;

    target.mHolder = null;
    target.trendingTopicName = null;
    target.trendingTopicLabel = null;
    target.arrow = null;
    target.separator = null;
  }
}
