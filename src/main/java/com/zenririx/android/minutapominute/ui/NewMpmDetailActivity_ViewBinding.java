/*
 * Binds NewMpmDetailActivity's fields and its click handlers. The constructor looks up each
 * required view by id and assigns it to the activity's field. Five bottom-bar buttons also get
 * listeners that call the activity's handler methods. Each of these views is also kept in a
 * private field of the binding, so that unbind can remove its listeners after nulling the
 * activity's fields. Calling unbind twice throws.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.FeatureView;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class NewMpmDetailActivity_ViewBinding extends BaseActivity_ViewBinding {

    private NewMpmDetailActivity target;

    @UiThread
    public NewMpmDetailActivity_ViewBinding(NewMpmDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewMpmDetailActivity_ViewBinding(NewMpmDetailActivity target, View source) {
        super(target, source);

        this.target = target;

        // Reused for each view that needs both a field and a listener: it is looked up once, cast
        // for the field and kept for unbinding.
        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mHolder = Utils.findRequiredViewAsType(source, R.id.holder, "field 'mHolder'", LinearLayout.class);
        target.mLoadingHolder = Utils.findRequiredView(source, R.id.loadingProgressHolder, "field 'mLoadingHolder'");
        target.mLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'mLoadingProgressBar'", ProgressWheel.class);
        target.mBottomBarHolder = Utils.findRequiredView(source, R.id.mpmBottomBarHolder, "field 'mBottomBarHolder'");
        target.mBottomBarIconsHolder = Utils.findRequiredView(source, R.id.mpmBottomBarIconsHolder, "field 'mBottomBarIconsHolder'");
        target.mShareBottomBarSeparator = Utils.findRequiredView(source, R.id.mpmBottomBarSeparator, "field 'mShareBottomBarSeparator'");
        // The message names both the field and the handler, so a lookup failure shows which
        // binding needed the view.
        view = Utils.findRequiredView(source, R.id.mpmBottomBarImage, "field 'mActionImage' and method 'onShowMpmImageClick'");
        target.mActionImage = Utils.castView(view, R.id.mpmBottomBarImage, "field 'mActionImage'", ImageView.class);
        imageActionView = view;
        // ButterKnife's debouncing listener ignores repeat clicks that arrive before the main
        // thread re-enables clicking, so a double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowMpmImageClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.mpmBottomBarCopy, "field 'mActionCopy' and method 'onCopyClick'");
        target.mActionCopy = Utils.castView(view, R.id.mpmBottomBarCopy, "field 'mActionCopy'", ImageView.class);
        copyActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCopyClick();
            }
        });
        // The share button is the only view with two handlers: a tap calls onShareClick and a long
        // press calls onLongShareClick.
        view = Utils.findRequiredView(source, R.id.mpmBottomBarShare, "field 'mActionShare', method 'onShareClick', and method 'onLongShareClick'");
        target.mActionShare = Utils.castView(view, R.id.mpmBottomBarShare, "field 'mActionShare'", ImageView.class);
        shareActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareClick();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The handler's boolean is returned as is; true consumes the long press, so no
                // ordinary click follows it.
                return target.onLongShareClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.mpmBottomBarBookmark, "field 'mActionBookmark' and method 'onBookmarkClick'");
        target.mActionBookmark = Utils.castView(view, R.id.mpmBottomBarBookmark, "field 'mActionBookmark'", ImageView.class);
        bookmarkActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBookmarkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.mpmBottomBarDots, "field 'mActionMore' and method 'onMoreInfoClick'");
        target.mActionMore = Utils.castView(view, R.id.mpmBottomBarDots, "field 'mActionMore'", ImageView.class);
        moreActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMoreInfoClick();
            }
        });
        target.mBookmarkLoadingHolder = Utils.findRequiredView(source, R.id.mpmBottomBarBookmarkLoadingHolder, "field 'mBookmarkLoadingHolder'");
        target.mBookmarkLoadingProgress = Utils.findRequiredViewAsType(source, R.id.mpmBottomBarBookmarkLoadingProgress, "field 'mBookmarkLoadingProgress'", ProgressWheel.class);
        target.mHeaderFeatureView = Utils.findRequiredViewAsType(source, R.id.featureView, "field 'mHeaderFeatureView'", FeatureView.class);
        target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
        target.mWebViewHolder = Utils.findRequiredViewAsType(source, R.id.webview_holder, "field 'mWebViewHolder'", FrameLayout.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", ObservableWebView.class);
        target.mToastView = Utils.findRequiredViewAsType(source, R.id.toast_holder, "field 'mToastView'", LinearLayout.class);
    }

    @Override
    public void unbind() {

        NewMpmDetailActivity target = this.target;

        // Guards against a second unbind: target is cleared below, so a repeat call finds null and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.mToolbar = null;
        target.mHolder = null;
        target.mLoadingHolder = null;
        target.mLoadingProgressBar = null;
        target.mBottomBarHolder = null;
        target.mBottomBarIconsHolder = null;
        target.mShareBottomBarSeparator = null;
        target.mActionImage = null;
        target.mActionCopy = null;
        target.mActionShare = null;
        target.mActionBookmark = null;
        target.mActionMore = null;
        target.mBookmarkLoadingHolder = null;
        target.mBookmarkLoadingProgress = null;
        target.mHeaderFeatureView = null;
        target.mShareView = null;
        target.mWebViewHolder = null;
        target.mWebView = null;
        target.mToastView = null;

        // Listeners are removed through the binding's own view references, because the activity's
        // fields have already been nulled above.
        imageActionView.setOnClickListener(null);
        imageActionView = null;

        copyActionView.setOnClickListener(null);
        copyActionView = null;

        shareActionView.setOnClickListener(null);
        // The share view also has a long-click listener, which needs its own removal.
        shareActionView.setOnLongClickListener(null);
        shareActionView = null;

        bookmarkActionView.setOnClickListener(null);
        bookmarkActionView = null;

        moreActionView.setOnClickListener(null);
        moreActionView = null;

        super.unbind();
    }

    /**
     * These five fields exist only so that unbind can reach the views whose listeners it set; they
     * are null after unbind.
     */
    private View imageActionView;

    private View copyActionView;

    private View shareActionView;

    private View bookmarkActionView;

    private View moreActionView;
}
