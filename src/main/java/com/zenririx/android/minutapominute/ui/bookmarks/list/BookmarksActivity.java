/*
 * Lists the logged-in user's bookmarks from the local Realm store and keeps them in step with the
 * server through BookmarksService. The screen first shows local data in onStart, then requests a
 * refresh 420 ms after creation or on pull-to-refresh, and the result comes back as a sticky
 * EventBus event handled in onBookmarksFinished. The EventBus registration covers onResume to
 * onPause, and a new listing session id is created on each resume. The adapter is created on the
 * first showBookmarks() call and reused afterwards. Bookmarks with a remote id in the app's
 * in-progress set are left out of every list, and a logged-out user sees an empty screen that
 * closes itself.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.bookmarks.BookmarksService;
import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import io.realm.Realm;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BookmarksActivity extends BaseActivity implements BookmarksAdapter.BookmarkInterface, ShareView.ShareHandler {

    /**
     * Bundle key for the listing session id; it is saved on every onSaveInstanceState, even when
     * the value is null.
     */
    private static final String BUNDLE_BEAM_SESSION_ID = "BUNDLE_BEAM_SESSION";
    private static final String BUNDLE_SEARCH = "BUNDLE_SEARCH";

    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(android.R.id.list)
    StickyListHeadersListView mListView;
    @BindView(R.id.activity_background)
    View mActivityBackground;
    @BindView(R.id.share_view)
    ShareView mShareView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private BookmarksAdapter mAdapter;
    /**
     * Passed to getBookmarksToShow as the filter. It is only restored from saved state and is
     * written to that state only when non-empty.
     */
    private String mSearchQuery;
    private String mBeamListingSessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        ButterKnife.bind(this);

        if (savedInstanceState != null) {
            mSearchQuery = savedInstanceState.getString(BUNDLE_SEARCH);
            mBeamListingSessionId = savedInstanceState.getString(BUNDLE_BEAM_SESSION_ID);
        }

        setupToolbarNavigationBack(mToolbar, R.string.menu_read_later);

        // The spinner starts hidden one offset above the top and comes to rest one offset below
        // it, so it appears under the toolbar.
        mSwipeRefresh.setProgressViewOffset(false, -getResources().getDimensionPixelSize(R.dimen.swipe_refresh_offset), getResources().getDimensionPixelSize(R.dimen.swipe_refresh_offset));
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBookmarks(true);
            }
        });

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnStickyHeaderOffsetChangedListener(new StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
            @Override
            public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
                // A header at or above the list top (offset <= 0) is made slightly see-through; in
                // any other position it is opaque.
                if (offset <= 0) {
                    header.setAlpha(0.88f);
                }
                else {
                    header.setAlpha(1.0f);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int top = 0;
                // The top of the first wrapped child shows whether the list is scrolled exactly to
                // the start. Each null and empty check leaves top at 0 when there is no such
                // child.
                if (mListView != null && mListView.getChildCount() != 0 && mListView.getWrappedList().getChildAt(0) != null) {
                    top = mListView.getWrappedList().getChildAt(0).getTop();
                }

                // For example, firstVisibleItem 0 with top -12 means the first row is partly
                // scrolled off, so the separator shows.
                if (firstVisibleItem == 0 && top == 0) {
                    mToolbarSeparator.setVisibility(View.INVISIBLE);
                }
                else {
                    mToolbarSeparator.setVisibility(View.VISIBLE);
                }
                // Pull-to-refresh is enabled only when the list is exactly at its top, and that
                // state is left as it is while a refresh runs.
                if (!mSwipeRefresh.isRefreshing()) {
                    setEnabledSwipeLayout(firstVisibleItem == 0 && top == 0);
                }
            }
        });

        updateColors();

        // The no-connection holder doubles as the empty-list view, so its texts are changed to the
        // empty-bookmarks message and the retry button is hidden.
        mMainNoConnectionIcon.setImageResource(R.drawable.ic_mpm_detail_bookmark_black);
        mMainNoConnectionTitle.setText(R.string.bookmark_empty_title);
        mMainNoConnectionMessage.setText(R.string.bookmark_empty_subtitle);
        mMainNoConnectionRetry.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(mSearchQuery)) {
            outState.putString(BUNDLE_SEARCH, mSearchQuery);
        }

        outState.putString(BUNDLE_BEAM_SESSION_ID, mBeamListingSessionId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The old-bookmarks item appears only when such bookmarks exist. invalidateOptionsMenu()
        // after loads re-checks this. A logged-out screen (closing itself, see onStart) has none.
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn() && !BaseApplication.getInstance().getAppData().getLoggedUser().getOldBookmarksToShow(null).isEmpty()) {
            getMenuInflater().inflate(R.menu.menu_new_bookmarks, menu);

            MenuItem item = menu.findItem(R.id.action_old_bookmarks);
            SpannableString s = new SpannableString(item.getTitle());
            // The menu item title is colored red, using the dark-mode red variant when dark mode
            // is active.
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, BaseApplication.getInstance().isDarkModeActive() ? R.color.red_text_dark : R.color.red_text)), 0, s.length(), 0);
            item.setTitle(s);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_old_bookmarks) {
            OldBookmarksActivity.start(this);
        }
        // Returns true for every item, so each selection counts as handled here.
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The first server load starts 420 ms after creation. Local data is already on screen from
        // onStart by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBookmarks(false);
            }
        }, 420);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Local bookmarks are shown before any network load, and on each return to the screen.
        showBookmarks();

        if (!BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            // A logged-out user gets an empty list, and the screen closes itself 200 ms later
            // through the same path as the Back key.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a new listing session id, which getBeamListingSessionId() then
        // reports, and the timer starts after it.
        createBeamEvent();
        startBeamListingTimer();
        // Registering delivers any sticky BookmarksResponse posted while the screen was paused, so
        // a result finished in the background is not lost.
        EventBus.getDefault().register(this);
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBeamListingTimer();
        // Unregister failures are logged instead of thrown, so onPause always completes.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share panel and leaves the screen only when the panel is
        // already closed.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mAdapter is set by the showBookmarks() call in onStart, so it exists by the time onStop
        // runs.
        mAdapter.closeRealm();
    }

    @Override
    public String getBeamListingSessionId() {
        return mBeamListingSessionId;
    }

    @Override
    public String getScreenName() {
        return "Zalozky";
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        updateColors();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mShareView.updateColors();
        invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBookmarksFinished(BookmarksService.BookmarksResponse response) {
        hideProgressDialog();

        mSwipeRefresh.setRefreshing(false);

        if (response.isOk()) {
            // A response for an archive operation does not reload the list; only the menu is
            // refreshed.
            if (!response.isArchivingBookmark) showBookmarks();

            invalidateOptionsMenu();
        }
        else {
            // A network failure shows the default error, while any other failure shows the
            // server's message. Either way, local bookmarks are then redrawn.
            if (response.isNetworkError()) {
                showNetworkErrorView(null);
            } else {
                showNetworkErrorView(response.getErrorMessage());
            }
            showBookmarks();
        }

        EventBus.getDefault().removeStickyEvent(response);
    }

    @Override
    public void onArchiveStarted(final String id) {

    }

    @Override
    public void showNoData() {
        mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBookmarks() {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();

        // A logged-out user gets an empty list here, which leads to the empty state.
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            Realm realm = Realm.getDefaultInstance();
            for (Bookmark bookmark : BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarksToShow(realm, mSearchQuery, false)) {
                // Bookmarks whose remote id is in the in-progress set are skipped, so an item
                // being changed does not show up again mid-operation.
                if (!BaseApplication.getInstance().getAppData().getBookmarksInProgress().contains(bookmark.getRemoteId())) {
                    bookmarks.add(bookmark);
                }
            }
            // The Realm instance is opened and closed within this one call.
            realm.close();
        }

        if (mAdapter == null) {
            mAdapter = new BookmarksAdapter(BookmarksActivity.this, 0, bookmarks);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(bookmarks);
        }

        if (bookmarks.size() > 0) {
            mMainNoConnectionHolder.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            showNoData();
        }
    }

    public void removeBookmark(String identifier) {
        onArchiveStarted(identifier);

        // When the adapter has only one bookmark, or no adapter exists yet, the list is fully
        // reloaded instead of removing an item in place.
        if (mAdapter != null && mAdapter.bookmarks.size() != 1) {
            int indexToRemove = -1;
            for (int i = 0, to = mAdapter.bookmarks.size(); i < to; i++) {
                // Matching is done on getId(), not on the remote id used for the in-progress
                // filter. For example, with three bookmarks and a match at index 1,
                // positionToRemoveBookmark becomes 1 and the adapter redraws.
                if (mAdapter.bookmarks.get(i).getId().equals(identifier)) {
                    indexToRemove = i;
                    break;
                }
            }
            if (indexToRemove != -1) {
                mAdapter.positionToRemoveBookmark = indexToRemove;
                mAdapter.notifyDataSetChanged();
            }
            else {
                // An id that is not in the adapter list causes a full reload from local data.
                showBookmarks();
            }
        }
        else {
            showBookmarks();
        }
    }

    @Override
    public void showNetworkErrorView() {
        showNetworkErrorView(null);
    }

    @Override
    public void onShareClick(String url) {
        mShareView.openShare(url);
    }

    @Override
    public void onLongShareClick(String url) {
        mShareView.openShare(url);
    }

    @Override
    public void onLongShareClick(Post post) {
        mShareView.openShare(post);
    }

    @Override
    public void onShareClick(Post post) {
        mShareView.openShare(post);
    }

    private void loadBookmarks(boolean fromSwipeRefresh) {
        // A logged-out screen has closed itself by now (onStart) and has nothing to load.
        if (!BaseApplication.getInstance().getAppData().isUserLoggedIn()) return;
        if (NetworkingUtils.isConnected(this)) {
            // A spinner shows for a swipe or when no local bookmarks exist. For example, an
            // automatic load with five local bookmarks runs without one.
            boolean withProgress = (fromSwipeRefresh || BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarksToShow(null, null, false).isEmpty());
            mSwipeRefresh.setRefreshing(withProgress);
            // The result comes back through onBookmarksFinished, which turns off the spinner.
            BookmarksService.forceLoadBookmarks(this);
        }
        else {
            showNetworkErrorView(null);
            // When offline, the error view shows and the spinner is cleared at once, because no
            // response will arrive to clear it.
            mSwipeRefresh.setRefreshing(false);
        }
    }

    private void updateColors() {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mActivityBackground);
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintSwipeRefresh(mSwipeRefresh);
    }

    private void setEnabledSwipeLayout(boolean enabled) {
        mSwipeRefresh.setEnabled(enabled);
    }

    public void createBeamEvent() {
        Realm realm = Realm.getDefaultInstance();
        // The session is created against the bookmark listing URL from shared preferences, and its
        // id becomes mBeamListingSessionId.
        mBeamListingSessionId = BeamListingSession.createSession(realm, BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getBookmarkListingUrl());
        realm.close();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, BookmarksActivity.class));
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }
}
