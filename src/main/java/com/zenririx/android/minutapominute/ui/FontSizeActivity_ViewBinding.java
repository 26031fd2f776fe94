/*
 * Connects the fields of FontSizeActivity to the views in its layout and wires the reset text to
 * onReset. The constructor lets the base binding run first, then looks up each view by id in the
 * given root and stores it on the activity. unbind reverses this by clearing every field and the
 * click listener, and it may run only once.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

public class FontSizeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private FontSizeActivity target;

  private View mResetView;

  public FontSizeActivity_ViewBinding(FontSizeActivity target) {
    // Without an explicit root, the window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public FontSizeActivity_ViewBinding(final FontSizeActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView throws if the id is missing from the layout; the quoted text names the
    // field in the error message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mMpmOne = Utils.findRequiredView(source, R.id.font_size_mpm_one, "field 'mMpmOne'");
    target.mMpmTwo = Utils.findRequiredView(source, R.id.font_size_mpm_two, "field 'mMpmTwo'");
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ObservableScrollView.class);
    target.mSnapsHolder = Utils.findRequiredViewAsType(source, R.id.font_size__snaps_holder, "field 'mSnapsHolder'", LinearLayout.class);
    target.mSeekbarSnapOne = Utils.findRequiredView(source, R.id.font_size_seekbar_snap_one, "field 'mSeekbarSnapOne'");
    View view;
    view = Utils.findRequiredView(source, R.id.font_size_reset, "field 'mReset' and method 'onReset'");
    target.mReset = Utils.castView(view, R.id.font_size_reset, "field 'mReset'", TextView.class);
    // The view is kept so unbind can remove the click listener after the activity's fields are
    // cleared.
    mResetView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // runs onReset once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReset();
      }
    });
    target.mTextIconRight = Utils.findRequiredViewAsType(source, R.id.font_size_icon_right, "field 'mTextIconRight'", ImageView.class);
    target.mTextIconLeft = Utils.findRequiredViewAsType(source, R.id.font_size_icon_left, "field 'mTextIconLeft'", ImageView.class);
    target.mBottomBar = Utils.findRequiredView(source, R.id.font_size_bottom_bar, "field 'mBottomBar'");
    target.mBottomBarPaddingHolder = Utils.findRequiredView(source, R.id.font_size_bottom_bar_padding_holder, "field 'mBottomBarPaddingHolder'");
    target.mBottomBarTopSeparator = Utils.findRequiredView(source, R.id.bottomBarTopSeparator, "field 'mBottomBarTopSeparator'");
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.font_size_bottom_bar_seekbar, "field 'mSeekBar'", AppCompatSeekBar.class);
  }

  @Override
  public void unbind() {
    FontSizeActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mHolder = null;
    target.mMpmOne = null;
    target.mMpmTwo = null;
    target.mScrollView = null;
    target.mSnapsHolder = null;
    target.mSeekbarSnapOne = null;
    target.mReset = null;
    target.mTextIconRight = null;
    target.mTextIconLeft = null;
    target.mBottomBar = null;
    target.mBottomBarPaddingHolder = null;
    target.mBottomBarTopSeparator = null;
    target.mSeekBar = null;

    mResetView.setOnClickListener(null);
    mResetView = null;

    // The parent's fields are released after this class's own fields.
    super.unbind();
  }
}
