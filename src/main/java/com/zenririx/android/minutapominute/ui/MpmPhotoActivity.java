/*
 * Shows one image full-screen from a URL passed in the launching intent and lets the user share
 * it. start() puts the URL and an item id into the intent and logs an analytics event. onCreate
 * binds the views, sets up the toolbar, reads both extras and starts a Glide load while a progress
 * overlay is visible. If the load fails, an error is shown and the activity closes. When the image
 * arrives, mImageLoaded turns on the share menu and ShareTask starts at once: it downloads the
 * full-size file, turns it into a FileProvider content URI and hands that URI and the item id to
 * ShareUtils.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.ShareUtils;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;
import com.zenririx.android.minutapominute.utils.glide.GlideUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MpmPhotoActivity extends BaseActivity {

    /**
     * Intent extra keys, written by start() and read back in onCreate; both sides must use the
     * same constants.
     */
    private static final String PARAM_MAIN_URL = "PARAM_MAIN_URL";
    private static final String PARAM_ITEM_ID = "PARAM_ITEM_ID";

    @BindView(R.id.photo)
    ImageView mPhotoImage;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.photo_progress_holder)
    View mProgressHolder;

    @BindView(R.id.photo_progress_bar)
    ProgressWheel mProgressWheel;

    @BindView(R.id.holder)
    View mHolder;

    /**
     * Length in milliseconds of the scale-out animation run by hideProgress.
     */
    private static final int PROGRESS_ANIMATION_DURATION = 300;

    /**
     * getStringExtra returns null when the extra is absent, so these stay null if the activity is
     * launched without start().
     */
    private String mImageUrl;
    private String mItemId;
    /**
     * Controls whether onCreateOptionsMenu adds the share action; stays false until Glide reports
     * the image is ready.
     */
    private boolean mImageLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpm_photo);
        ButterKnife.bind(this);

        // An Integer rather than an int, so null can mean no TalkBack hint when accessibility is
        // off; otherwise it holds a string resource id.
        final Integer talkBackToolbarHint;
        if (TalkBackUtils.isAccessibilityEnabled(this)) {
            talkBackToolbarHint = R.string.share_view_share_as_image;
        } else {
            talkBackToolbarHint = null;
        }
        setupToolbarNavigationBack(mToolbar, talkBackToolbarHint);

        mToolbar.setTitleTextAppearance(this, R.style.ToolbarTitle);

        // The extras must be read before showPhoto, because the load and any later share use
        // mImageUrl.
        mImageUrl = getIntent().getStringExtra(PARAM_MAIN_URL);
        mItemId = getIntent().getStringExtra(PARAM_ITEM_ID);
        showPhoto();
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public boolean overrideTheme() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu stays empty until the image has loaded; onResourceReady calls
        // invalidateOptionsMenu, which makes the system call this method again with the flag set.
        if (mImageLoaded) {
            getMenuInflater().inflate(R.menu.menu_share, menu);
            // The share item uses a custom action view, so the click goes to the inner share_click
            // view and not through onOptionsItemSelected.
            final View viewShare = menu.findItem(R.id.action_share).getActionView();
            final View viewShareClick = viewShare.findViewById(R.id.share_click);
            viewShareClick.setContentDescription(getString(R.string._share));
            viewShareClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sharePhoto();
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up/home button closes the screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clears any pending or finished Glide request on the image view; a failure here is
            // sent to Crashlytics so it cannot crash teardown.
            Glide.with(getApplicationContext())
                    .clear(mPhotoImage);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String getScreenName() {
        return "Galeria";
    }

    private void sharePhoto() {
        // Each call starts a new task, and the image URL is its only parameter.
        new ShareTask(this).execute(mImageUrl);
    }

    /**
     * Runs the download in doInBackground off the main thread, then builds the URI and shares it
     * in onPostExecute on the main thread.
     */
    class ShareTask extends AsyncTask<String, Void, File> {

        private final Context context;

        public ShareTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {

            // Only the first parameter is read; sharePhoto always passes exactly one.
            final String url = params[0];
            File result = null;

            try {

                // SIZE_ORIGINAL asks Glide for the full-size source file rather than a downscaled
                // copy.
                final int width = Target.SIZE_ORIGINAL;
                final int height = Target.SIZE_ORIGINAL;

                // get() blocks until Glide has the file in its disk cache and returns that File,
                // which is why this runs in the background; any exception leaves result null.
                result = Glide.with(context)
                        .load(url)
                        .downloadOnly(width, height)
                        .get();

            } catch (Exception e) {
                // a failed download means nothing gets shared; the user is told in onPostExecute
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(File result) {

            // A null result means the download failed: an error is shown with no exception
            // attached, and nothing is shared.
            if (result == null) {
                GlideUtils.showLoadError(MpmPhotoActivity.this, null);
                return;
            }

            // The authority is the package name plus ".provider", so a FileProvider with that
            // authority, whose paths cover Glide's cache file, must be declared for this call to
            // return a URI.
            final Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    result
            );

            share(uri);
        }

        /**
         * Copies src into dst in chunks of 1024 bytes until read returns 0 or -1; each stream
         * closes in its own finally, the output before the input, even if a read or write throws.
         */
        public void copy(File src, File dst) throws IOException {

            InputStream in = new FileInputStream(src);

            try {

                OutputStream out = new FileOutputStream(dst);

                try {

                    byte[] buf = new byte[1024];
                    int len;

                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                } finally {
                    out.close();
                }

            } finally {
                in.close();
            }
        }

        private void share(Uri uri) {
            // Passes the item id from the intent along with the content URI.
            ShareUtils.sharePhotoUri(context, uri, mItemId);
        }
    }

    private void showPhoto() {
        showMainPhoto();
    }

    private void showMainPhoto() {

        // The overlay is shown before the request starts and is hidden only from onResourceReady.
        showProgress();

        Glide.with(this)
                .load(mImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(true)
                .timeout(30 * 1000)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the error is shown and the screen closes; returning false
                        // lets Glide still pass the failure on to the target.
                        GlideUtils.showLoadError(MpmPhotoActivity.this, e);
                        finish();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The flag must be set before invalidateOptionsMenu so that the rebuilt
                        // menu contains the share action; returning false lets Glide put the
                        // drawable into mPhotoImage as usual.
                        mImageLoaded = true;
                        invalidateOptionsMenu();
                        hideProgress();
                        // open the share sheet as soon as the image is available
                        sharePhoto();
                        return false;
                    }
                })
                .into(mPhotoImage);
    }


    private void showProgress() {
        mProgressHolder.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // Cancels any animation still running on the overlay before the new one starts.
        mProgressHolder.clearAnimation();
        // Scales from full size to zero on both axes around the view's centre (pivot 0.5 relative
        // to itself).
        ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(PROGRESS_ANIMATION_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is hidden only after the shrink ends, so the user sees it shrink
                // first.
                mProgressHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mProgressHolder.startAnimation(anim);
    }

    /**
     * Entry point for this screen: packs the URL and id into the intent, starts the activity, then
     * logs a share click with the same id.
     */
    public static void start(Context context, String url, String id) {

        final Intent intent = new Intent(context, MpmPhotoActivity.class);
        intent.putExtra(PARAM_MAIN_URL, url);
        intent.putExtra(PARAM_ITEM_ID, id);
        context.startActivity(intent);

        BaseApplication.getInstance().getAnalyticsTrackers().logMpmPhotoShareClick(id);
    }
}
