/*
 * Search screen: text of at least 3 characters, typed and then left unchanged for a second, or
 * submitted from the keyboard, is sent to SearchService. Results come back as EventBus
 * SearchResponse events holding tag and post ids. showData resolves these ids through the Realm
 * opened in onStart and closed in onStop, and turns them into a flat list of header, tag, post and
 * loader rows for SearchAdapter. The activity drops the adapter rows in onStop and rebuilds them
 * in onResume. In load-all mode, scrolling near the end asks for the next page, using the last
 * post id as cursor. The screen also keeps a listing session tied to the current result url, and
 * keeps a post id across the login screen so it can bookmark that post after login.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.SearchService;
import com.zenririx.android.minutapominute.services.bookmarks.AddBookmarkService;
import com.zenririx.android.minutapominute.services.bookmarks.BookmarksService;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemView;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.utils.AutoArrangeLayout;
import com.zenririx.android.minutapominute.utils.KeyboardUtils;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.OnSingleClickListener;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as share and bookmark handler for the rows: share callbacks open the in-screen ShareView,
 * and bookmark callbacks rebind rows, show errors or start login.
 */
public class SearchActivity extends BaseActivity implements ShareView.ShareHandler, BookmarksHandler {

    /**
     * Intent extra read in onCreate; when true, searches ask for all results and the scroll
     * listener that loads further pages is installed.
     */
    private static final String PARAM_LOAD_ALL = "PARAM_LOAD_ALL";

    /**
     * Keys for the state that onSaveInstanceState writes and onCreate restores, so a recreated
     * screen keeps its results, paging flags, listing session and pending bookmark without a new
     * request.
     */
    private static final String BUNDLE_LOADED_TAGS = "BUNDLE_LOADED_TAGS";
    private static final String BUNDLE_LOADED_POSTS = "BUNDLE_LOADED_POSTS";
    private static final String BUNDLE_LOADED_DATA_QUERY = "BUNDLE_LOADED_DATA_QUERY";
    private static final String BUNDLE_CONTAINS_MORE_POSTS = "BUNDLE_CONTAINS_MORE_POSTS";
    private static final String BUNDLE_NEXT_PAGE_IS_LOADING = "BUNDLE_NEXT_PAGE_IS_LOADING";
    private static final String BUNDLE_BEAM_SESSION_ID = "BUNDLE_BEAM_SESSION";
    private static final String BUNDLE_BEAM_URL = "BUNDLE_BEAM_URL";
    private static final String SAVE_DATA_POST_ID_TO_BOOKMARK_AFTER_LOGIN = "SAVE_DATA_POST_ID_TO_BOOKMARK_AFTER_LOGIN";

    /**
     * Request code given to the login screen; onActivityResult finishes the pending bookmark only
     * for this code together with a logged-in result.
     */
    static final int ACTIVITY_LOGIN_FOR_BOOKMARK = 1;

    // Delay after the last keystroke before the search is started
    private final long SEARCH_DELAY = 1000;

    /**
     * loadAll travels as an intent extra; onCreate reads it with a default of false.
     */
    public static void startActivity(AppCompatActivity activity, boolean loadAll) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(PARAM_LOAD_ALL, loadAll);
        activity.startActivity(intent);
    }

    @Override
    public boolean usesRedToolbar() {
        return true;
    }

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.toast_holder) LinearLayout mToastView;
    @BindView(R.id.swipe_refresh) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.recycler) RecyclerView mRecycler;
    @BindView(R.id.holder) View mHolder;
    @BindView(R.id.toolbar_holder) View mToolbarHolder;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.search_edittext) EditText mEditText;
    @BindView(R.id.search_clear) TextView mClear;
    @BindView(R.id.share_view) ShareView mShareView;

    /**
     * Opened in onStart and closed and nulled in onStop; showData draws nothing while it is null
     * or closed, and post rows read through it when bound.
     */
    private Realm mRealm;
    private SearchAdapter mSearchAdapter;

    private boolean mLoadAll;

    /**
     * Ids from the last accepted first-page response, resolved through Realm on each showData. A
     * null tag list marks "nothing loaded", and the popular topics are then shown instead.
     */
    private ArrayList<String> mLoadedTagsIds;
    private ArrayList<String> mLoadedPostsIds;
    /**
     * Query the loaded lists belong to. Next pages are requested for it and are appended only when
     * a page response carries the same query.
     */
    private String mLoadedDataQuery;
    /**
     * Starts true, so a first result list shows a loader row until a response reports that no more
     * posts exist.
     */
    private boolean mContainsMorePosts = true;
    /**
     * Set when a request is sent and cleared by any search response; it stops typing, the keyboard
     * action and scrolling from sending requests in parallel.
     */
    private boolean mIsLoading = false;

    /**
     * mBeamTrackingUrl is the result url of the current query, and mBeamListingSessionId is the
     * listing session created from it; any text edit resets both.
     */
    private String mBeamListingSessionId;
    private String mBeamTrackingUrl;

    /**
     * Post id kept while the login screen is open, so the bookmark can be added when login
     * succeeds; it survives recreation through the saved state.
     */
    private String mMpmIdToBookmarkAfterLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        setupToolbarNavigationBack(mToolbar, null);

        // Read before the scroll listener below is installed, which depends on it.
        mLoadAll = getIntent().getBooleanExtra(PARAM_LOAD_ALL, false);

        updateColors();

        // The focus request is posted so it runs after the current layout pass; the keyboard is
        // shown on a separate 100 ms delay.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mEditText.requestFocus();
            }
        });
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                KeyboardUtils.showKeyboard(SearchActivity.this, mEditText);
            }
        }, 100);

        mSearchAdapter = new SearchAdapter(this);
        // Animations are off; every result change replaces the whole list through setData and
        // notifyDataSetChanged.
        mRecycler.setItemAnimator(null);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mSearchAdapter);
        setupSearchListener();
        // The pull gesture is disabled; the refresh layout serves only as a loading spinner driven
        // by setRefreshing.
        mSwipeRefresh.setEnabled(false);

        // Restored lists are not drawn here; showData in onResume draws them once onStart has
        // opened Realm.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_LOADED_TAGS)) {
                mLoadedTagsIds = savedInstanceState.getStringArrayList(BUNDLE_LOADED_TAGS);
            }
            if (savedInstanceState.containsKey(BUNDLE_LOADED_POSTS)) {
                mLoadedPostsIds = savedInstanceState.getStringArrayList(BUNDLE_LOADED_POSTS);
            }
            if (savedInstanceState.containsKey(BUNDLE_LOADED_DATA_QUERY)) {
                mLoadedDataQuery = savedInstanceState.getString(BUNDLE_LOADED_DATA_QUERY);
            }
            // A restored mIsLoading of true is cleared only by a search response, for example a
            // sticky one delivered when onStart registers with EventBus.
            mContainsMorePosts = savedInstanceState.getBoolean(BUNDLE_CONTAINS_MORE_POSTS);
            mIsLoading = savedInstanceState.getBoolean(BUNDLE_NEXT_PAGE_IS_LOADING);
            mBeamListingSessionId = savedInstanceState.getString(BUNDLE_BEAM_SESSION_ID);
            mBeamTrackingUrl = savedInstanceState.getString(BUNDLE_BEAM_URL);
            mMpmIdToBookmarkAfterLogin = savedInstanceState.getString(SAVE_DATA_POST_ID_TO_BOOKMARK_AFTER_LOGIN);
        }

        handleToolbarElevation(mRecycler, null);

        if (mLoadAll) {
            // Paging thresholds: with more than 7 rows, the next page is requested once the last
            // visible position is within the last 6 rows; with 20 rows that starts at position 14.
            // Shorter lists wait until the final row is visible.
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycler.getLayoutManager();
                    if (layoutManager != null) {
                        int lastPosition = layoutManager.findLastVisibleItemPosition();
                        if (mSearchAdapter.getItemCount() > 7) {
                            if (lastPosition >= mSearchAdapter.getItemCount() - 6) {
                                // A page needs a non-empty post list, because loadNextPage uses
                                // its last id as cursor. Paging is also skipped while a request
                                // runs, when the server reported no more posts, or while the
                                // spinner is showing.
                                if (!mIsLoading && mContainsMorePosts && !mSwipeRefresh.isRefreshing() && mLoadedPostsIds != null && !mLoadedPostsIds.isEmpty()) {
                                    loadNextPage();
                                }
                            }
                        } else if (lastPosition >= mSearchAdapter.getItemCount() - 1) {
                            if (!mIsLoading && mContainsMorePosts && !mSwipeRefresh.isRefreshing() && mLoadedPostsIds != null && !mLoadedPostsIds.isEmpty()) {
                                loadNextPage();
                            }
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
        // The keyboard search action skips the debounce. It is consumed even when offline or
        // with fewer than 3 characters; loadData still needs no request in flight.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (NetworkingUtils.isConnected(SearchActivity.this) && searchValueLengthEnoughForLoad()) {
                        mSwipeRefresh.setRefreshing(true);
                        loadData();
                    }
                    return true;
                }
                return false;
            }
        });

        // Covers text already present at creation; later edits update the button from the text
        // watcher.
        updateClearButtonVisibility();

        // The empty-state views inherited from BaseActivity are reused as the "no results"
        // message, with their retry button hidden.
        mMainNoConnectionIcon.setImageResource(R.drawable.ic_toolbar_search);
        mMainNoConnectionTitle.setText(R.string.search_empty_title);
        mMainNoConnectionMessage.setText(R.string.search_empty_subtitle_one);
        mMainNoConnectionRetry.setVisibility(View.GONE);
        // Kept INVISIBLE until showToast uses it for bookmark confirmations.
        mToastView.setVisibility(View.INVISIBLE);

        updatePadding();

        // The search-open analytics event is logged only on a fresh start, not when the screen is
        // recreated.
        if (savedInstanceState == null) {
            BaseApplication.getInstance().getAnalyticsTrackers().logSearchOpen();
        }
        TalkBackUtils.setViewAsButton(mClear, mClear.getText().toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null lists are left out, so the restored fields stay null and the screen comes back
        // showing the popular topics.
        if (mLoadedTagsIds != null) {
            outState.putStringArrayList(BUNDLE_LOADED_TAGS, mLoadedTagsIds);
        }
        if (mLoadedPostsIds != null) {
            outState.putStringArrayList(BUNDLE_LOADED_POSTS, mLoadedPostsIds);
        }
        if (mLoadedDataQuery != null) {
            outState.putString(BUNDLE_LOADED_DATA_QUERY, mLoadedDataQuery);
        }
        outState.putBoolean(BUNDLE_CONTAINS_MORE_POSTS, mContainsMorePosts);
        outState.putBoolean(BUNDLE_NEXT_PAGE_IS_LOADING, mIsLoading);
        outState.putString(BUNDLE_BEAM_SESSION_ID, mBeamListingSessionId);
        outState.putString(BUNDLE_BEAM_URL, mBeamTrackingUrl);
        outState.putString(SAVE_DATA_POST_ID_TO_BOOKMARK_AFTER_LOGIN, mMpmIdToBookmarkAfterLogin);
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        updateColors();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open share panel first, and leaves the screen only when no panel is open.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Realm and EventBus registration pair with onStop. Registering here delivers any sticky
        // search or bookmark response that was posted while the screen was stopped.
        mRealm = Realm.getDefaultInstance();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onStart, so showData has an open Realm and rebuilds the rows dropped in
        // onStop. createBeamEvent starts a new listing session for the last result url, if there
        // is one.
        showData();
        updateClearButtonVisibility();
        createBeamEvent();
        startBeamListingTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBeamListingTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        // Rows hold posts and tags found through mRealm, which was just closed; they are dropped
        // here and rebuilt by showData on the next resume.
        mSearchAdapter.clearData();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as a cancelled login, leaves the remembered post id set but adds
        // no bookmark.
        if(requestCode == ACTIVITY_LOGIN_FOR_BOOKMARK && resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
            bookmarkItemAfterLogin();
        }
    }

    /** BaseActivity **/

    @Override
    public String getBeamListingSessionId() {
        return mBeamListingSessionId;
    }

    @Override
    public String getScreenName() {
        return "SEARCH";
    }

    /** BookmarksHandler **/

    @Override
    public void refreshListForBookmarks(String mpmId) {
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showBookmarkNetworkError() {
        showNetworkErrorView(null);
    }

    @Override
    public void openLoginForBookmark(String mpmId) {
        // The id is also saved in onSaveInstanceState, in case the screen is recreated while login
        // runs.
        mMpmIdToBookmarkAfterLogin = mpmId;
        RegisterLauncherActivity.startActivity(this, ACTIVITY_LOGIN_FOR_BOOKMARK);
    }

    /** Share **/

    @Override
    public void onShareClick(String storyUrl) {
        mShareView.openShare(storyUrl);
    }

    @Override
    public void onShareClick(Post post) {
        mShareView.openShare(post);
    }

    @Override
    public void onLongShareClick(Post post) {
        mShareView.openShare(post);
    }

    @Override
    public void onLongShareClick(String storyUrl) {
        mShareView.openShare(storyUrl);
    }

    @OnClick(R.id.search_clear)
    void onClearClick() {
        mEditText.setText("");
        clearLoad();
    }

    /** API response **/

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSearchResponse(SearchService.SearchResponse response) {
        // Cleared before the text check so the follow-up loadData below is not blocked by this
        // finished request.
        mIsLoading = false;

        if (!mEditText.getText().toString().equals(response.query)) {
            if (NetworkingUtils.isConnected(this)) {
                // loadData still rejects text shorter than 3 characters; in that case the spinner
                // is left as it was.
                loadData();
            } else {
                mSwipeRefresh.setRefreshing(false);
            }
        } else {
            mSwipeRefresh.setRefreshing(false);
        }

        if (response.isOk()) {
            mContainsMorePosts = response.containsMorePosts;
            if (response.nextPageLoading) {
                if (response.query.equals(mLoadedDataQuery)) {
                    // mLoadedPostsIds is non-null here, because a matching mLoadedDataQuery is set
                    // only together with the lists.
                    mLoadedPostsIds.addAll(response.postIds);
                    showData();
                }
            } else {
                if (response.query.equals(mEditText.getText().toString())) {
                    mBeamTrackingUrl = response.url;
                    // A session is created only while the screen is resumed. A new one replaces
                    // the existing session if that session is missing from Realm or belongs to
                    // another url. While paused, onResume creates it from mBeamTrackingUrl.
                    if (isActivityResumed()) {
                        if (mBeamListingSessionId != null) {
                            BeamListingSession listingSession = BeamListingSession.find(mRealm, mBeamListingSessionId);
                            if (listingSession == null || !mBeamTrackingUrl.equals(listingSession.getListingUrl())) {
                                createBeamEvent();
                            }
                        } else {
                            createBeamEvent();
                        }
                    }
                    mLoadedTagsIds = response.tagsIds;
                    mLoadedPostsIds = response.postIds;
                    mLoadedDataQuery = response.query;
                    showData();

                    mRecycler.scrollToPosition(0);
                }
            }
        } else {
            // Failures leave the loaded lists as they were.
            showNetworkErrorView(response.getErrorMessage());
        }
        // Without this removal, the sticky event would be delivered again on the next onStart
        // registration.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBookmarkFinished(BookmarksService.BookmarksResponse response) {
        if (response.isOk()) {
            if(response.isAddingBookmark) {
                showToast(mToastView, R.drawable.ic_mpm_detail_bookmark_black, R.string.toast_bookmark_saved);
            } else {
                if(response.isArchivingBookmark) {
                    showToast(mToastView, R.drawable.ic_mpm_detail_bookmark_outline_black, R.string.toast_bookmark_removed);
                }
            }
        } else {
            if (response.isNetworkError()) {
                showNetworkErrorView(null);
            } else {
                showNetworkErrorView(response.getErrorMessage());
            }
        }
        mSearchAdapter.notifyDataSetChanged();
        EventBus.getDefault().removeStickyEvent(response);
    }

    /** Data **/

    private void loadData() {
        if (!mIsLoading && searchValueLengthEnoughForLoad()) {
            mSwipeRefresh.setRefreshing(true);
            String query = mEditText.getText().toString();
            SearchService.load(this, query, null, mLoadAll);
            mIsLoading = true;

            BaseApplication.getInstance().getAnalyticsTrackers().logSearch(query);
        }
    }

    /**
     * Requests the page after the last loaded post, for the loaded query rather than the current
     * text, with load-all always on. mLoadedPostsIds must be non-empty, or get throws; the scroll
     * listener checks this before calling.
     */
    private void loadNextPage() {
        if (!mIsLoading) {
            String lastPostId = mLoadedPostsIds.get(mLoadedPostsIds.size() - 1);
            SearchService.load(this, mLoadedDataQuery, lastPostId, true);
            mIsLoading = true;
        }
    }

    /**
     * Drops all results and redraws, which falls back to the popular topics; mContainsMorePosts
     * and mIsLoading are left unchanged.
     */
    private void clearLoad() {
        mSwipeRefresh.setRefreshing(false);
        mLoadedTagsIds = null;
        mLoadedPostsIds = null;
        mLoadedDataQuery = null;
        showData();
    }

    /**
     * Builds the rows in this order: an optional tag group (header plus one row per tag), then an
     * optional post group (header plus one row per post), then a loader row while more posts are
     * expected. Header group indexes count only non-empty groups. With 2 tags and 5 posts there
     * are 2 groups: the tag header gets index 0 and the post header index 1. With no tags, the
     * post header gets index 0 of 1 group.
     */
    private void showData() {
        if (mRealm != null && !mRealm.isClosed()) {
            if (someDataAreLoaded()) {
                // Refreshes first so that ids just stored by the search service can be found by
                // the lookups below.
                mRealm.refresh();

                List<ListItem> itemList = new ArrayList<>();

                int groupsCount = 0;
                // Both lists are dereferenced, so a loaded state needs mLoadedPostsIds non-null
                // whenever mLoadedTagsIds is; responses and clearLoad set them together.
                if (!mLoadedTagsIds.isEmpty()) {
                    groupsCount++;
                }
                if (!mLoadedPostsIds.isEmpty()) {
                    groupsCount++;
                }

                if (!mLoadedTagsIds.isEmpty()) {
                    itemList.add(ListItem.createHeader(getString(mLoadedTagsIds.size() > 1 ? R.string.search_tags_plural : R.string.search_tags_singular), 0, groupsCount, mLoadedTagsIds.size()));
                    for (int i = 0; i < mLoadedTagsIds.size(); i++) {
                        String tagId = mLoadedTagsIds.get(i);
                        itemList.add(ListItem.createAuthorTagCategory(AuthorTagCategory.find(mRealm, tagId, AuthorTagCategory.TYPE_TAG), i, mLoadedTagsIds.size()));
                    }
                }

                if (!mLoadedPostsIds.isEmpty()) {
                    int index = 0;
                    if (!mLoadedTagsIds.isEmpty()) {
                        index++;
                    }

                    itemList.add(ListItem.createHeader(getString(mLoadedPostsIds.size() > 1 ? R.string.search_posts_plural : R.string.search_posts_singular), index, groupsCount, mLoadedPostsIds.size()));
                    for (int i = 0; i < mLoadedPostsIds.size(); i++) {
                        String postId = mLoadedPostsIds.get(i);
                        itemList.add(ListItem.createPost(Post.find(mRealm, postId), i, mLoadedPostsIds.size()));
                    }
                }

                // With no tags and no posts, the empty-state view replaces the list. The loader
                // row is added after this check, so it still goes to the adapter while the
                // recycler is hidden.
                if (itemList.isEmpty()) {
                    mMainNoConnectionHolder.setVisibility(View.VISIBLE);
                    mRecycler.setVisibility(View.GONE);
                } else {
                    mMainNoConnectionHolder.setVisibility(View.GONE);
                    mRecycler.setVisibility(View.VISIBLE);
                }

                if (mContainsMorePosts) {
                    itemList.add(ListItem.createLoading());
                }

                mSearchAdapter.setData(itemList);
            } else {
                showDefaultItems();
            }
        }
    }

    /**
     * Only the tag list marks a loaded state; it is set and nulled together with the post list.
     */
    private boolean someDataAreLoaded() {
        return mLoadedTagsIds != null;
    }

    /**
     * Default content before a search: one header and a single row holding every trending topic
     * from Realm, as group 0 of 1.
     */
    private void showDefaultItems() {
        mMainNoConnectionHolder.setVisibility(View.GONE);
        mRecycler.setVisibility(View.VISIBLE);

        List<ListItem> itemList = new ArrayList<>();
        List<AuthorTagCategory> topics = AuthorTagCategory.getTrendingTopics(mRealm);
        itemList.add(ListItem.createHeader(getString(R.string.search_popular), 0, 1, topics.size()));
        itemList.add(ListItem.createPopular(topics));

        mSearchAdapter.setData(itemList);
    }

    /**
     * onCreate calls this before the adapter exists, hence the null check; later calls rebind rows
     * so their holders re-apply colors.
     */
    private void updateColors() {
        mShareView.updateColors();
        BaseApplication.getInstance().getColoringUtils().tintSwipeRefresh(mSwipeRefresh);
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The watcher is attached from a posted runnable, so text changes made before the current
     * main-thread work ends do not start a search.
     */
    private void setupSearchListener() {
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mEditText.addTextChangedListener(new TextWatcher() {
                    // One Timer per watcher. Each edit cancels it and schedules a new one, so only
                    // the last edit within SEARCH_DELAY leads to a search. Edits at 0, 400 and 800
                    // ms give a single search at 1800 ms.
                    private Timer timer = new Timer();

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Text that is too short clears the results at once, without waiting for
                        // the delay.
                        if (editable.length() < 3) {
                            clearLoad();
                        }
                        // Every edit ends the current listing session and its url, even if the
                        // text ends up unchanged.
                        finishBeamListingSession();
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the Timer's own thread, so the view work is
                                // posted back to the main looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The length is checked again when the delay ends, against
                                        // the text at that moment.
                                        if (searchValueLengthEnoughForLoad()) {
                                            if (NetworkingUtils.isConnected(SearchActivity.this)) {
                                                mSwipeRefresh.setRefreshing(true);
                                                loadData();
                                            } else {
                                                showNetworkErrorView(null);
                                            }
                                        }
                                    }
                                });
                            }
                        }, SEARCH_DELAY);
                        updateClearButtonVisibility();
                    }
                });
            }
        });
    }

    /**
     * Counts every character, including spaces; the same minimum gates typing, the keyboard action
     * and loadData.
     */
    private boolean searchValueLengthEnoughForLoad() {
        return mEditText.length() >= 3;
    }

    private void updateClearButtonVisibility() {
        // The button is hidden only when the field is empty; one or two characters show it even
        // though they do not start a search.
        if (mEditText.getText().length() <= 0) {
            mClear.setVisibility(View.INVISIBLE);
        } else {
            mClear.setVisibility(View.VISIBLE);
        }
    }

    private void updatePadding() {
        int smallPadding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        mRecycler.setPadding(smallPadding, 0, smallPadding, getResources().getDimensionPixelSize(R.dimen.default_padding));
    }

    /**
     * Uses a short-lived Realm instance of its own, separate from mRealm's lifecycle. Nothing is
     * created until a result url is known, and each call makes a new session id.
     */
    private void createBeamEvent() {
        if (mBeamTrackingUrl != null) {
            Realm realm = Realm.getDefaultInstance();
            mBeamListingSessionId = BeamListingSession.createSession(realm, mBeamTrackingUrl);
            realm.close();
        }
    }

    /**
     * Ends the session through the inherited finishBeamSession and also forgets the url, so
     * onResume creates no session until a new first-page response arrives.
     */
    private void finishBeamListingSession() {
        if (mBeamListingSessionId != null) {
            finishBeamSession();
            mBeamTrackingUrl = null;
            mBeamListingSessionId = null;
        }
    }

    /**
     * Looks up the remembered post in a fresh Realm to get its url, then starts adding the
     * bookmark. Post.find must find the post, because its result is used directly. The remembered
     * id is not cleared afterwards.
     */
    private void bookmarkItemAfterLogin() {
        Realm realm = Realm.getDefaultInstance();
        String bookmarkUrl = Post.find(realm, mMpmIdToBookmarkAfterLogin).getUrlForItem();
        AddBookmarkService.addBookmark(this, bookmarkUrl, mMpmIdToBookmarkAfterLogin);
        realm.close();

        refreshListForBookmarks(mMpmIdToBookmarkAfterLogin);
    }

    /** Adapter **/

    private static class ListItem {
        /**
         * View type ids stored per row and returned by getItemViewType.
         */
        public static final int VIEW_TYPE_POST = 0;
        public static final int VIEW_TYPE_AUTHOR_TAG = 1;
        public static final int VIEW_TYPE_LOADER = 2;
        public static final int VIEW_TYPE_FOOTER_LOGO = 3;
        public static final int VIEW_TYPE_HEADER = 4;
        public static final int VIEW_TYPE_POPULAR_TAGS = 5;

        /**
         * Only the fields for the row's view type are set; the others stay null or 0.
         */
        String headerName;
        AuthorTagCategory authorTagCategory;
        Post post;
        List<AuthorTagCategory> tags;

        int viewType;
        /**
         * groupIndex and numberOfGroups place a header among the result groups. itemIndexInGroup
         * is a row's 0-based position, and groupItemCount is the size of its group; both feed the
         * spoken labels.
         */
        int groupIndex;
        int numberOfGroups;
        int itemIndexInGroup;
        int groupItemCount;

        public static ListItem createHeader(String name, int groupIndex, int numberOfGroups, int groupItemCount) {
            ListItem item = new ListItem();
            item.headerName = name;
            item.viewType = VIEW_TYPE_HEADER;
            item.groupIndex = groupIndex;
            item.numberOfGroups = numberOfGroups;
            item.groupItemCount = groupItemCount;
            return item;
        }

        public static ListItem createAuthorTagCategory(AuthorTagCategory authorTagCategory, int itemIndexInGroup, int groupItemCount) {
            ListItem item = new ListItem();
            item.authorTagCategory = authorTagCategory;
            item.viewType = VIEW_TYPE_AUTHOR_TAG;
            item.itemIndexInGroup = itemIndexInGroup;
            item.groupItemCount = groupItemCount;
            return item;
        }

        public static ListItem createPost(Post post, int itemIndexInGroup, int groupItemCount) {
            ListItem item = new ListItem();
            item.post = post;
            item.viewType = VIEW_TYPE_POST;
            item.itemIndexInGroup = itemIndexInGroup;
            item.groupItemCount = groupItemCount;
            return item;
        }

        public static ListItem createFooterLogo() {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_FOOTER_LOGO;
            return item;
        }

        public static ListItem createLoading() {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_LOADER;
            return item;
        }

        public static ListItem createPopular(List<AuthorTagCategory> tags) {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_POPULAR_TAGS;
            item.tags = tags;
            return item;
        }
    }

    /**
     * Shows a list that setData replaces as a whole; null data means zero rows. Holders are inner
     * classes, so they can read mRealm and the activity's strings.
     */
    public class SearchAdapter extends RecyclerView.Adapter {
        private final Context mContext;
        private List<ListItem> mData;

        public SearchAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).viewType;
        }

        /**
         * The final branch creates a header holder for VIEW_TYPE_HEADER and for any unmatched
         * type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ListItem.VIEW_TYPE_AUTHOR_TAG) {
                View view = LayoutInflater.from(mContext).inflate(TopicViewHolder.LAYOUT, parent, false);
                return new TopicViewHolder(view);
            } else if (viewType == ListItem.VIEW_TYPE_POST) {
                View view = LayoutInflater.from(mContext).inflate(PostViewHolder.LAYOUT, parent, false);
                return new PostViewHolder(view);
            } else if (viewType == ListItem.VIEW_TYPE_FOOTER_LOGO) {
                View view = LayoutInflater.from(mContext).inflate(FooterViewHolder.LAYOUT_RES, parent, false);
                return new FooterViewHolder(view);
            } else if (viewType == ListItem.VIEW_TYPE_LOADER) {
                View view = LayoutInflater.from(mContext).inflate(LoaderViewHolder.LAYOUT_RES, parent, false);
                return new LoaderViewHolder(view);
            } else if (viewType == ListItem.VIEW_TYPE_POPULAR_TAGS) {
                View view = LayoutInflater.from(mContext).inflate(PopularTagsViewHolder.LAYOUT_RES, parent, false);
                return new PopularTagsViewHolder(view);
            } else {
                View view = LayoutInflater.from(mContext).inflate(HeaderViewHolder.LAYOUT, parent, false);
                return new HeaderViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each holder is cast by the row's current view type, which must match the type it was
            // created for.
            int viewType = getItemViewType(position);
            ListItem item = mData.get(position);
            if (viewType == ListItem.VIEW_TYPE_AUTHOR_TAG) {
                ((TopicViewHolder) holder).show(item.authorTagCategory, item.itemIndexInGroup, item.groupItemCount);
            } else if (viewType == ListItem.VIEW_TYPE_POST) {
                ((PostViewHolder) holder).show(item.post, item.itemIndexInGroup, item.groupItemCount);
            } else if (viewType == ListItem.VIEW_TYPE_LOADER) {
                ((LoaderViewHolder) holder).show();
            } else if (viewType == ListItem.VIEW_TYPE_FOOTER_LOGO) {
                ((FooterViewHolder) holder).show();
            } else if (viewType == ListItem.VIEW_TYPE_POPULAR_TAGS) {
                ((PopularTagsViewHolder) holder).show(item.tags);
            } else {
                ((HeaderViewHolder) holder).show(item.headerName, item.groupIndex, item.numberOfGroups, item.groupItemCount);
            }
        }

        @Override
        public int getItemCount() {
            if (mData != null) {
                return mData.size();
            } else {
                return 0;
            }
        }

        public void setData(List<ListItem> data) {
            this.mData = data;
            notifyDataSetChanged();
        }

        public void clearData() {
            // Null data makes getItemCount return 0, so no row is bound while Realm is closed.
            this.mData = null;
            notifyDataSetChanged();
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT = R.layout.listitem_search_header;

            @BindView(R.id.holder) View holder;
            @BindView(R.id.title) TextView headerName;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * Marks the header as an accessibility heading and builds its spoken label when the
             * node is initialized: the name, then its group position only when there are several
             * groups, then a count label. The post header of 2 groups reads name . 2 z 2 . count.
             */
            public void show(String name, int groupIndex, int numberOfGroups, int itemCount) {
                BaseApplication.getInstance().getColoringUtils().tintSettingsText(headerName);
                headerName.setText(name);

                ViewCompat.setAccessibilityHeading(holder, true);
                holder.setContentDescription(name);
                ViewCompat.setAccessibilityDelegate(holder, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);

                        String countLabel = TalkBackUtils.getContainsXItemsLabel(SearchActivity.this, itemCount);
                        String groupsLabel = numberOfGroups > 1 ? " . " + (groupIndex + 1) + " z " + numberOfGroups : "";
                        host.setContentDescription(name+ groupsLabel + " . " + countLabel);
                    }
                });
            }
        }

        /**
         * The loader row's shimmer colors are set once, when the holder is created; binding does
         * nothing.
         */
        public class LoaderViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.listitem_loading;

            @BindView(R.id.loadingHolder) View holder;

            public LoaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                updateShimmerLoadingColors(holder);
            }

            public void show() {}
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.listitem_no_more_data;

            @BindView(R.id.holder) View holder;

            public FooterViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void show() {
                BaseApplication.getInstance().getColoringUtils().tintNoDataView(holder);
            }
        }

        public class PopularTagsViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.listitem_search_popular_topics;

            @BindView(R.id.tagsHolder) AutoArrangeLayout autoArrangeLayout;

            public PopularTagsViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * Rebuilds every chip on each bind: old chips are removed, then one chip per tag is
             * inflated, filled through a TopicViewHolder and marked as a TalkBack list item. The
             * totalCount of 0 is read only by TopicViewHolder's row-holder branch.
             */
            public void show(List<AuthorTagCategory> tags) {
                autoArrangeLayout.removeAllViews();
                TalkBackUtils.setHolderAsList(autoArrangeLayout, tags.size(), false);
                for (int i = 0; i < tags.size(); i++) {
                    AuthorTagCategory tag = tags.get(i);
                    View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_search_popular_topic, null);
                    new TopicViewHolder(view).show(tag, i, 0);
                    TalkBackUtils.setHolderItemAsListItem(view, i, false);
                    autoArrangeLayout.addView(view);
                }
            }
        }

        public class TopicViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT = R.layout.listitem_search_topic;

            @BindView(R.id.row_holder) View rowHolder;
            @BindView(R.id.topicTitle) TextView topic;
            @BindView(R.id.holder) View topicHolder;

            public TopicViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * A click opens MainActivity for the topic. When a row holder exists, the whole row
             * becomes the click and TalkBack target, and the inner chip is hidden from
             * accessibility; itemIndex 2 of 10 then reads as the topic label plus 3 z 10.
             */
            public void show(final AuthorTagCategory tag, int itemIndex, int totalCount) {
                topic.setText(tag.getName());
                BaseApplication.getInstance().getColoringUtils().tintTopicLabel(topic);

                // The border drawable follows the current dark-mode setting, so rebinding after a
                // mode change updates it.
                int borderResource = BaseApplication.getInstance().isDarkModeActive() ? R.drawable.topic_border_dark_selector : R.drawable.topic_border_selector;
                topicHolder.setBackgroundResource(borderResource);

                topicHolder.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        MainActivity.startForTopic(mContext, tag.getObjectId(), null, tag.getName());
                    }
                });
                if (rowHolder != null) {
                    topicHolder.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    BaseApplication.getInstance().getColoringUtils().ripple(rowHolder);
                    rowHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.startForTopic(mContext, tag.getObjectId(), null, tag.getName());
                        }
                    });
                    String label = getString(R.string.accessibility_topic, tag.getName()) + ". " + (itemIndex + 1) + " z " + totalCount;
                    TalkBackUtils.setViewAsButton(rowHolder, label);
                } else {
                    topicHolder.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    TalkBackUtils.setViewAsButton(topicHolder, getString(R.string.accessibility_topic, tag.getName()), itemIndex);
                }
            }
        }

        /**
         * Wraps the row in an MpmItemViewHolder, created before ButterKnife binds this holder and
         * reused on every bind.
         */
        public class PostViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT = R.layout.listitem_mpm_item;

            @BindView(R.id.mpm_holder) View mpmHolder;

            MpmItemViewHolder viewHolder;

            public PostViewHolder(View itemView) {
                super(itemView);
                viewHolder = new MpmItemViewHolder(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * Clears and recolors the recycled row before MpmItemView fills it from the post and
             * mRealm, then replaces the time with the short date. The spoken label uses the
             * 1-based position, so index 0 of 5 reads as 1 z 5. mRealm must be open, which holds
             * between onStart and onStop.
             */
            public void show(Post post, int itemIndex, int totalCount) {
                viewHolder.clearViews();
                viewHolder.setColors();
                MpmItemView.showMpm(mRealm, viewHolder, mContext, post, null, null, false, true);
                viewHolder.timeLabel.setText(post.getDateStringShort(mContext));
                String talkback = post.getPostTalkbackLabel(SearchActivity.this) + ". " + (itemIndex+1) + " z " + totalCount;
                TalkBackUtils.setViewAsButton(mpmHolder, talkback);
            }
        }
    }
}
