/*
 * Shows one photo full screen, opened with a shared-element transition from the image the user
 * tapped. `start` packs the thumbnail and full URLs into the intent and shares the status bar,
 * navigation bar and photo views with the new screen. `onCreate` reads the URLs back and calls
 * `showPhoto`. `showPhoto` holds the enter transition until the thumbnail is drawn, then loads the
 * full image over it while a progress view is shown. Zoom is enabled only once the full image is
 * in place, and a tap on the photo closes the screen.
 */
package com.zenririx.android.minutapominute.ui;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;
import com.zenririx.android.minutapominute.utils.glide.GlideUtils;
import com.zenririx.android.minutapominute.utils.photo_view.PhotoView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Full screen photo detail
 */
public class PhotoActivity extends BaseActivity {
	
	/**
	 * Intent extra keys written by `start` and read back in `onCreate`.
	 */
	private static final String PARAM_MAIN_URL = "PARAM_MAIN_URL";
	private static final String PARAM_THUMBNAIL_URL = "PARAM_THUMBNAIL_URL";
	
	/**
	 * Open photo detail
	 * @param context activity
	 * @param thumbnailUrl thumbnail
	 * @param url full url
	 * @param photoImage photo image
	 */
	public static void start(Context context, String thumbnailUrl, String url, View photoImage) {
		
		Intent intent = new Intent(context, PhotoActivity.class);
		intent.putExtra(PARAM_THUMBNAIL_URL, thumbnailUrl);
		intent.putExtra(PARAM_MAIN_URL, url);
		
		// The context must be a `BaseActivity`; any other context makes this cast throw
		// `ClassCastException`.
		BaseActivity activity = (BaseActivity) context;
		
		// Either system bar background can be absent, in which case `findViewById` returns null
		// and that bar is left out of the transition. Sharing the bars keeps them out of the
		// window fade.
		View statusBar = activity.findViewById(android.R.id.statusBarBackground);
		View navigationBar = activity.findViewById(android.R.id.navigationBarBackground);
		List<Pair<View, String>> pairList = new ArrayList<>();
		if (statusBar != null) {
			pairList.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
		}
		if (navigationBar != null) {
			pairList.add(Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
		}
		// With a null photo view, only the bars that were found are shared.
		if (photoImage != null) {
			pairList.add(Pair.create(photoImage, context.getString(R.string.transition_photo)));
		}
		
		// The pairs list is turned into the varargs array that `makeSceneTransitionAnimation`
		// expects. An empty list still gives valid options.
		ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, pairList.toArray(new Pair[pairList.size()]));
		context.startActivity(intent, options.toBundle());
	}
	
	@BindView(R.id.toolbar)
	Toolbar mToolbar;
	@BindView(R.id.photo)
	PhotoView mPhotoImage;
	@BindView(R.id.photo_progress_holder)
	View mProgressHolder;
	
	private String mMainUrl;
	private String mThumbnailUrl;
	
	/**
	 * Length of the progress hide animation, in milliseconds.
	 */
	private static final int PROGRESS_ANIMATION_DURATION = 300;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		ButterKnife.bind(this);
		
		// The navigation title resource is passed only when accessibility is on; otherwise it is
		// null.
		Integer navigationBackTitleRes = TalkBackUtils.isAccessibilityEnabled(this) ? R.string.accessibility_photo_detail : null;
		setupToolbarNavigationBack(mToolbar, navigationBackTitleRes);
		
		// A missing extra yields null here. Glide then treats that load as failed.
		mMainUrl = getIntent().getStringExtra(PARAM_MAIN_URL);
		mThumbnailUrl = getIntent().getStringExtra(PARAM_THUMBNAIL_URL);
		
		showPhoto();
	}
	
	@Override
	public boolean overrideTheme() {
		return false;
	}
	
	@Override
	public NavigationMode getNavigationMode() {
		return NavigationMode.X;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home) {
			
			onBackPressed();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			// Clearing cancels any load still targeting the photo view. A failure here is recorded
			// instead of crashing teardown.
			Glide.with(getApplicationContext()).clear(mPhotoImage);
		}
		catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// If the default back handling, which also plays the return transition, throws, the
		// exception is recorded and the activity is finished directly so back still closes it.
		try {
			super.onBackPressed();
		}
		catch (Exception e) {
			
			FirebaseCrashlytics.getInstance().recordException(e);
			finish();
		}
	}
	
	@Override
	public String getScreenName() {
		return "Galeria";
	}
	
	private void showPhoto() {
		
		// Released in the thumbnail's `onResourceReady`, so the shared image animates in only once
		// it has content.
		supportPostponeEnterTransition();
		
		// Zoom stays off while only the low-resolution thumbnail is shown.
		mPhotoImage.setZoomable(false);
		
		// preview
		RequestBuilder<Drawable> requestBuilder = Glide
				.with(this)
				.load(mThumbnailUrl)
				.dontAnimate();
		
		requestBuilder.listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				
				// A failed thumbnail closes the screen after showing the error. Returning false
				// leaves Glide's normal failure handling on the target in place.
				GlideUtils.showLoadError(PhotoActivity.this, e);
				finish();
				
				return false;
			}
			
			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				
				supportStartPostponedEnterTransition();
				
				showProgress();
				
				// Posting to the current thread's looper starts the second load only after this
				// callback returns. This avoids reloading the same target while Glide is still
				// delivering the thumbnail to it.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						
						// main image
						if (isFinishing() || isDestroyed()) {
							return;
						}
						
						// The thumbnail's drawable is the placeholder, so it stays visible until
						// the full image replaces it. The timeout is 30 × 1000 = 30000 ms. Only
						// the source data is disk-cached, and the memory cache is skipped.
						RequestBuilder<Drawable> requestBuilder = Glide
								.with(PhotoActivity.this)
								.load(mMainUrl)
								.timeout(30 * 1000)
								.placeholder(mPhotoImage.getDrawable())
								.diskCacheStrategy(DiskCacheStrategy.DATA)
								.skipMemoryCache(true)
								.dontAnimate();
						
						requestBuilder.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								
								// On failure only the progress view is hidden. The thumbnail stays
								// visible and zoom stays off.
								hideProgress();
								
								return false;
							}
							
							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								
								mPhotoImage.setZoomable(true);
								hideProgress();
								supportStartPostponedEnterTransition();
								
								return false;
							}
						}).into(mPhotoImage);
					}
				});
				
				return false;
			}
		}).into(mPhotoImage);
		
		// Tapping the photo behaves like the back button.
		mPhotoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	private void closeScreen() {
	}
	
	private void showProgress() {
		mProgressHolder.setVisibility(View.VISIBLE);
	}
	
	private void hideProgress() {
		
		// Cancels a hide animation that is still running, so a repeated call starts from full
		// size.
		mProgressHolder.clearAnimation();
		
		// hide animation
		ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(PROGRESS_ANIMATION_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// The scale animation leaves the view's visibility unchanged, so it is removed
				// explicitly when the animation ends.
				mProgressHolder.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
		});
		
		mProgressHolder.startAnimation(animation);
	}
}
