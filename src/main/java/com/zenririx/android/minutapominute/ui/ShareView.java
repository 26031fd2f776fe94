package com.zenririx.android.minutapominute.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.utils.ShareUtils;
import com.zenririx.android.minutapominute.utils.ShortAnimationListener;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

/**
 * Bottom share sheet laid over a whole screen. It offers the system share of the link (for a
 * post, a plain URL or a bookmark, each logged under its own content type by ShareUtils), the
 * share of the post's story image and a copy of the link. While closed all its children are
 * hidden, so touches pass through to the screen below.
 */
public class ShareView extends FrameLayout {

    /**
     * Implemented by screens whose rows or links can be shared. Long presses share the same way
     * as taps.
     */
    public interface ShareHandler {
        void onShareClick(String url);

        void onShareClick(Post post);

        void onLongShareClick(Post post);

        void onLongShareClick(String url);
    }

    private static final int ANIMATION_DURATION = 200;

    /**
     * Same address as the feedback e-mail of the drawer.
     */
    private static final String ERROR_REPORT_EMAIL = "feedback@news.example";

    private static final String STATE_SUPER_CLASS = "super";
    private static final String BUNDLE_OPENED = "BUNDLE_OPENED";
    private static final String BUNDLE_MODE = "BUNDLE_MODE";
    private static final String BUNDLE_URL = "BUNDLE_URL";
    private static final String BUNDLE_ITEM_ID = "BUNDLE_ITEM_ID";
    private static final String BUNDLE_IMAGE_URL = "BUNDLE_IMAGE_URL";

    /**
     * What is shared decides the ShareUtils call and so the content type sent to analytics.
     */
    private enum Mode {
        URL,
        POST,
        BOOKMARK
    }

    private View mDimView;
    private View mPanel;
    private View mPanelContent;
    private TextView mTitleView;
    private TextView mShareLinkView;
    private TextView mShareImageView;
    private TextView mCopyLinkView;
    private TextView mCancelView;
    private View mSeparatorImage;
    private View mSeparatorCopy;
    private View mSeparatorCancel;

    private boolean mIsOpened = false;
    private Mode mMode = Mode.URL;
    private String mUrl;
    private String mItemId;
    private String mImageUrl;

    public ShareView(Context context) {
        super(context);
        initialize();
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        inflate(getContext(), R.layout.view_share, this);

        mDimView = findViewById(R.id.share_view_dim);
        mPanel = findViewById(R.id.share_view_panel);
        mPanelContent = findViewById(R.id.share_view_panel_content);
        mTitleView = findViewById(R.id.share_view_title);
        mShareLinkView = findViewById(R.id.share_view_link);
        mShareImageView = findViewById(R.id.share_view_image);
        mCopyLinkView = findViewById(R.id.share_view_copy);
        mCancelView = findViewById(R.id.share_view_cancel);
        mSeparatorImage = findViewById(R.id.share_view_separator_image);
        mSeparatorCopy = findViewById(R.id.share_view_separator_copy);
        mSeparatorCancel = findViewById(R.id.share_view_separator_cancel);

        mDimView.setOnClickListener(v -> hideShare());
        mCancelView.setOnClickListener(v -> hideShare());
        mShareLinkView.setOnClickListener(v -> onShareLinkClick());
        mShareImageView.setOnClickListener(v -> onShareImageClick());
        mCopyLinkView.setOnClickListener(v -> onCopyLinkClick());

        TalkBackUtils.setViewAsButton(mShareLinkView, mShareLinkView.getText().toString());
        TalkBackUtils.setViewAsButton(mShareImageView, mShareImageView.getText().toString());
        TalkBackUtils.setViewAsButton(mCopyLinkView, mCopyLinkView.getText().toString());
        TalkBackUtils.setViewAsButton(mCancelView, mCancelView.getText().toString());

        // Closed until a screen opens it; GONE keeps the hidden sheet from taking touches.
        mDimView.setVisibility(GONE);
        mPanel.setVisibility(GONE);

        updateWidth();
        updateColors();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());
        bundle.putBoolean(BUNDLE_OPENED, mIsOpened);
        bundle.putString(BUNDLE_MODE, mMode.name());
        bundle.putString(BUNDLE_URL, mUrl);
        bundle.putString(BUNDLE_ITEM_ID, mItemId);
        bundle.putString(BUNDLE_IMAGE_URL, mImageUrl);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER_CLASS));
            mMode = Mode.valueOf(bundle.getString(BUNDLE_MODE, Mode.URL.name()));
            mUrl = bundle.getString(BUNDLE_URL);
            mItemId = bundle.getString(BUNDLE_ITEM_ID);
            mImageUrl = bundle.getString(BUNDLE_IMAGE_URL);
            // A sheet that was open comes back open, without the slide-in.
            if (bundle.getBoolean(BUNDLE_OPENED)) {
                showOptions();
                mIsOpened = true;
                mDimView.setVisibility(VISIBLE);
                mPanel.setVisibility(VISIBLE);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    /**
     * Any link: a live, a web page or a link inside a post's text.
     */
    public void openShare(String url) {
        open(Mode.URL, url, null, null);
    }

    /**
     * A post: its link, and its story image when the post has one.
     */
    public void openShare(Post post) {
        open(Mode.POST, post.getUrlForItem(), post.getIdString(), post.getMpmInstaStoryImageUrl());
    }

    public void openShareForBookmark(String url) {
        open(Mode.BOOKMARK, url, null, null);
    }

    private void open(Mode mode, String url, String itemId, String imageUrl) {
        mMode = mode;
        mUrl = url;
        mItemId = itemId;
        mImageUrl = imageUrl;
        showOptions();

        if (mIsOpened) {
            return;
        }
        mIsOpened = true;

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(ANIMATION_DURATION);
        mDimView.setVisibility(VISIBLE);
        mDimView.startAnimation(alphaAnimation);

        mPanel.setVisibility(VISIBLE);
        // The panel has no height before its first layout, so the slide starts after it.
        mPanel.post(() -> {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, mPanel.getHeight(), 0);
            translateAnimation.setDuration(ANIMATION_DURATION);
            mPanel.startAnimation(translateAnimation);
        });

        TalkBackUtils.blockAccessibilityBelow(this, true);
        mPanel.setContentDescription(mTitleView.getText());
        mPanel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    public void hideShare() {
        if (!mIsOpened) {
            return;
        }
        mIsOpened = false;

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(ANIMATION_DURATION);
        alphaAnimation.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // A sheet opened again during the slide-out stays visible.
                if (!mIsOpened) {
                    mDimView.setVisibility(GONE);
                }
            }
        });
        mDimView.startAnimation(alphaAnimation);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, mPanel.getHeight());
        translateAnimation.setDuration(ANIMATION_DURATION);
        translateAnimation.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mIsOpened) {
                    mPanel.setVisibility(GONE);
                }
            }
        });
        mPanel.startAnimation(translateAnimation);

        TalkBackUtils.blockAccessibilityBelow(this, false);
    }

    /**
     * The story image row is offered only for a post that has such an image.
     */
    private void showOptions() {
        boolean hasImage = mMode == Mode.POST && !TextUtils.isEmpty(mImageUrl);
        mShareImageView.setVisibility(hasImage ? VISIBLE : GONE);
        mSeparatorImage.setVisibility(hasImage ? VISIBLE : GONE);
    }

    private void onShareLinkClick() {
        hideShare();
        switch (mMode) {
            case POST:
                ShareUtils.shareMpmItem(getContext(), mUrl, mItemId);
                break;
            case BOOKMARK:
                ShareUtils.shareBookmarkUrl(getContext(), mUrl);
                break;
            default:
                ShareUtils.shareUrl(getContext(), mUrl);
                break;
        }
    }

    private void onShareImageClick() {
        hideShare();
        // The photo screen downloads the image and opens the image chooser itself.
        MpmPhotoActivity.start(getContext(), mImageUrl, mItemId);
    }

    private void onCopyLinkClick() {
        hideShare();
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("mpm", mUrl));
        Toast.makeText(getContext(), R.string.toast_link_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tints the sheet for the current day or night mode.
     */
    public void updateColors() {
        boolean dark = BaseApplication.getInstance().isDarkModeActive();
        mPanelContent.setBackgroundResource(dark ? R.drawable.bckg_dialog_dark : R.drawable.bckg_dialog);
        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(mTitleView);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mShareLinkView);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mShareImageView);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(mCopyLinkView);
        BaseApplication.getInstance().getColoringUtils().tintTextRedWhite(mCancelView);
        BaseApplication.getInstance().getColoringUtils().ripple(mShareLinkView);
        BaseApplication.getInstance().getColoringUtils().ripple(mShareImageView);
        BaseApplication.getInstance().getColoringUtils().ripple(mCopyLinkView);
        BaseApplication.getInstance().getColoringUtils().ripple(mCancelView);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(mSeparatorImage);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(mSeparatorCopy);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorFeed(mSeparatorCancel);
    }

    /**
     * The side padding follows the screen width, so it is set again after a rotation.
     */
    public void updateWidth() {
        int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        mPanel.setPadding(padding, 0, padding, 0);
    }

    /**
     * "Report a mistake": an e-mail draft to the editors naming the post by its link.
     */
    public static void shareErrorInMpm(Activity activity, Post post) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ERROR_REPORT_EMAIL});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_view_error_subject, post.getIdString()));
        emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_view_error_message, post.getUrlForItem()));
        // A device without an e-mail client shows a toast instead of crashing.
        try {
            activity.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string._no_email_client, Toast.LENGTH_LONG).show();
        }
    }
}
