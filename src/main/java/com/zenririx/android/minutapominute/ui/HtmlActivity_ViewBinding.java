/*
 * Connects the fields of HtmlActivity to its layout views, including the web view, the
 * swipe-refresh container, the navigation icons and the share view. It also wires the share icon
 * to both a click handler and a long-click handler. Views are looked up by id in the supplied root
 * after the base binding runs. unbind clears every field, removes both share listeners, and throws
 * if called a second time.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.zenririx.android.minutapominute.utils.swiperefresh.HorizontalSwipeRefreshLayout;

public class HtmlActivity_ViewBinding extends BaseActivity_ViewBinding {
  private HtmlActivity target;

  private View mShareIconView;

  public HtmlActivity_ViewBinding(HtmlActivity target) {
    // Without an explicit root, the window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public HtmlActivity_ViewBinding(final HtmlActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if its id is absent from the layout, and the quoted text names the field
    // in the error.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", ObservableWebView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'mColorHolder'");
    target.mHorizontalSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'mHorizontalSwipeRefreshLayout'", HorizontalSwipeRefreshLayout.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.webviewHolder, "field 'parentLayout'", LinearLayout.class);
    target.mWebControlHolder = Utils.findRequiredViewAsType(source, R.id.webControlHolder, "field 'mWebControlHolder'", LinearLayout.class);
    target.mWebControlIconsHolder = Utils.findRequiredViewAsType(source, R.id.webControlIconsHolder, "field 'mWebControlIconsHolder'", LinearLayout.class);
    // The field name and the id differ; the quoted field name is what appears in the error if the
    // id is missing.
    target.mBottomBarTopSeparator = Utils.findRequiredView(source, R.id.webControllTopSeparator, "field 'mBottomBarTopSeparator'");
    View view;
    // A single lookup serves the field and both handlers, so the message names all three.
    view = Utils.findRequiredView(source, R.id.web_share, "field 'mShareIcon', method 'onShareClick', and method 'onShareLongClick'");
    target.mShareIcon = Utils.castView(view, R.id.web_share, "field 'mShareIcon'", ImageView.class);
    mShareIconView = view;
    // Debounced, so rapid repeated taps on the share icon trigger onShareClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    // The handler's boolean is returned unchanged. True marks the long press as consumed, so no
    // click follows on release; false lets the press fall through.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onShareLongClick();
      }
    });
    target.mBackIcon = Utils.findRequiredViewAsType(source, R.id.web_back_icon, "field 'mBackIcon'", ImageView.class);
    target.mForwardIcon = Utils.findRequiredViewAsType(source, R.id.web_forward_icon, "field 'mForwardIcon'", ImageView.class);
    target.mBackNavigationBar = Utils.findRequiredViewAsType(source, R.id.webNavigationHolder, "field 'mBackNavigationBar'", LinearLayout.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
  }

  @Override
  public void unbind() {
    HtmlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mToolbar = null;
    target.mColorHolder = null;
    target.mHorizontalSwipeRefreshLayout = null;
    target.parentLayout = null;
    target.mWebControlHolder = null;
    target.mWebControlIconsHolder = null;
    target.mBottomBarTopSeparator = null;
    target.mShareIcon = null;
    target.mBackIcon = null;
    target.mForwardIcon = null;
    target.mBackNavigationBar = null;
    target.mShareView = null;

    // Both listeners are removed from the share icon before the reference is dropped.
    mShareIconView.setOnClickListener(null);
    mShareIconView.setOnLongClickListener(null);
    mShareIconView = null;

    // The parent's fields are released after this class's own fields.
    super.unbind();
  }
}
