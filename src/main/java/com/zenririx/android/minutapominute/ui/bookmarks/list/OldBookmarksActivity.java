/*
 * Shows the logged-in user's old bookmarks in a list grouped under sticky day headers, with
 * search, pull-to-refresh and a share panel. Fresh data is fetched through BookmarksService and
 * arrives as a sticky EventBus event in onBookmarksFinished. Both that callback and onStart call
 * showBookmarks, which reads the locally held list filtered by mSearchQuery and hands a copy to
 * OldBookmarksAdapter. The adapter calls back through BookmarkInterface to re-render after a
 * delete or to open sharing. The search text survives recreation through the saved bundle and is
 * applied again when the options menu is built.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.services.bookmarks.BookmarksService;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.TalkBackUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OldBookmarksActivity extends BaseActivity implements OldBookmarksAdapter.BookmarkInterface {
    /**
     * Bundle key for the search text; it is written only for a non-empty query, so a missing key
     * restores null.
     */
    private static final String BUNDLE_SEARCH = "BUNDLE_SEARCH";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(android.R.id.list)
    StickyListHeadersListView mListView;
    @BindView(R.id.share_view)
    ShareView mShareView;
    @BindView(R.id.bookmarksNoDataHolder)
    View mNoDataHolder;
    @BindView(R.id.bookmarksNoDataTitle)
    TextView mNoDataTitle;
    @BindView(R.id.activity_background)
    View mActivityBackground;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * Filter text passed to getOldBookmarksToShow on every showBookmarks call; set from saved
     * state and from each change in the search field.
     */
    private String mSearchQuery;

    /**
     * Header currently attached to the list, kept so that addHeader can remove it before adding a
     * new one.
     */
    private View mHeaderView;
    /**
     * Created on the first showBookmarks call and afterwards reused through refresh, so the list
     * keeps one adapter.
     */
    private OldBookmarksAdapter mAdapter;
    private View mFooterView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, OldBookmarksActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_old_bookmarks);
        ButterKnife.bind(this);

        if (savedInstanceState != null) {
            mSearchQuery = savedInstanceState.getString(BUNDLE_SEARCH);
        }

        setupToolbarNavigationBack(mToolbar, R.string.menu_read_later);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A manual pull passes true so the refresh spinner stays visible even when bookmarks are
        // already cached.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBookmarks(true);
            }
        });

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnStickyHeaderOffsetChangedListener(new StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
            @Override
            public void onStickyHeaderOffsetChanged(StickyListHeadersListView stickyListHeadersListView, View header, int offset) {
                // The sticky header is drawn at 0.88 alpha while its offset is zero or negative
                // and is fully opaque once the offset is positive.
                if (offset <= 0) {
                    header.setAlpha(0.88f);
                } else {
                    header.setAlpha(1f);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top edge of the first row in the wrapped list, or 0 when there is no row; a
                // negative value means that row is partly scrolled off.
                int topOfFirstItem = 0;
                if (mListView != null && mListView.getChildCount() != 0 && mListView.getWrappedList().getChildAt(0) != null) {
                    topOfFirstItem = mListView.getWrappedList().getChildAt(0).getTop();
                }

                // Pull-to-refresh is enabled only when the list sits exactly at its top; for
                // example, firstVisibleItem 0 with a top of -12 disables it, so a downward drag
                // scrolls the list back instead of refreshing.
                mSwipeRefresh.setEnabled(firstVisibleItem == 0 && topOfFirstItem >= 0);

                OldBookmarksActivity.this.handleToolbarElevation(absListView, firstVisibleItem);
            }
        });

        // Applies the current theme colours once the views are bound.
        updateColors(BaseApplication.getInstance().isDarkModeActive());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty or null query is not stored, so a restored screen starts with no filter.
        if (!TextUtils.isEmpty(mSearchQuery)) {
            outState.putString(BUNDLE_SEARCH, mSearchQuery);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first network load starts 420 ms after creation; onStart runs before onPostCreate,
        // so the cached list is already on screen by then.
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
        // The list is drawn from local data on every start, before any network response arrives.
        showBookmarks();

        // A logged-out user gets an empty list, and the screen closes itself after 200 ms.
        if (!BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OldBookmarksActivity.this.onBackPressed();
                }
            }, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on resume; because onBookmarksFinished is sticky, a response posted
        // while the screen was paused is still delivered once it registers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering is wrapped so that any exception is only logged to Crashlytics and does
        // not interrupt pausing.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            CrashlyticsUtils.logException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share panel; only a second press leaves the screen.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_old_bookmarks, menu);
        final MenuItem item = menu.findItem(R.id.search);
        // The search icon follows the theme: white in dark mode, black otherwise.
        item.setIcon(VectorDrawableCompat.create(getResources(), BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_search_white : R.drawable.ic_search_black, null));
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the search field to the searchable configuration registered for this activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setQueryHint(getString(R.string.search_hint));

        // The inner views of SearchView are looked up by their ids so that each one can be tinted
        // to the current theme.
        ImageView searchMagIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(searchMagIcon);

        ImageView searchCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(searchCloseButton);
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(searchButton);
        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        BaseApplication.getInstance().getColoringUtils().tintSettingsText(searchEditText);
        searchEditText.setHintTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.settings_sublabel_dark : R.color.settings_sublabel));

        View searchPlate = searchView.findViewById(R.id.search_plate);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(searchPlate);

        // hide the hint magnifier icon inside the search field
        try {
            // The private drawable is read by reflection and given zero bounds; if the field
            // cannot be read, the error is only printed and the search keeps working with the icon
            // visible.
            Field hintMagnifyIconField = SearchView.class.getDeclaredField("mSearchHintIcon");
            hintMagnifyIconField.setAccessible(true);
            Drawable hintIcon = (Drawable) hintMagnifyIconField.get(searchView);
            hintIcon.setBounds(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A restored query opens the search field again so the filter stays visible.
        if (!TextUtils.isEmpty(mSearchQuery)) {
            MenuItemCompat.expandActionView(item);
        }

        // Posting defers setup until the view is laid out, and the listener is attached only after
        // setQuery, so restoring the text does not go through it; afterwards each keystroke or
        // submit updates mSearchQuery and filters the list again.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                searchView.setQuery(mSearchQuery, false);

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        mSearchQuery = query;
                        showBookmarks();
                        // Returning false leaves the SearchView's default submit handling in
                        // place.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Reads the text from the view instead of newText; on each change the full
                        // filter runs again on the main thread.
                        mSearchQuery = searchView.getQuery().toString();
                        showBookmarks();
                        return false;
                    }
                });
            }
        });

        return true;
    }

    @Override
    public String getScreenName() {
        return "Zalozky";
    }

    /**
     * On a theme switch the screen is re-tinted, rows are redrawn, the header is rebuilt with new
     * colours, and the menu is recreated so its icons use the new theme.
     */
    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        updateColors(BaseApplication.getInstance().isDarkModeActive());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            addHeader();
        }
        mShareView.updateColors();
        invalidateOptionsMenu();
    }

    /**
     * Runs on the main thread; the event is removed after handling so that a later register does
     * not deliver the same response again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBookmarksFinished(final BookmarksService.BookmarksResponse response) {
        hideProgressDialog();

        mSwipeRefresh.setRefreshing(false);
        // An error is reported to the user, but the list is still redrawn from the data that is
        // already held.
        if (!response.isOk()) {
            if (response.isNetworkError()) {
                showNetworkErrorView();
            } else {
                showNetworkErrorView(response.getErrorMessage());
            }
        }

        EventBus.getDefault().removeStickyEvent(response);
        showBookmarks();
    }

    @Override
    public void showNoData() {
        mNoDataHolder.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void showBookmarks() {
        // The list is copied, so the adapter never holds the user's own collection; a logged-out
        // user gets an empty list.
        List<Bookmark> bookmarks;
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            bookmarks = new ArrayList<>(BaseApplication.getInstance().getAppData().getLoggedUser().getOldBookmarksToShow(mSearchQuery));
        } else {
            bookmarks = new ArrayList<>();
        }
        // The header is rebuilt on every call, so theme colours and padding stay current.
        addHeader();
        if (mAdapter == null) {
            mAdapter = new OldBookmarksAdapter(this, 0, bookmarks);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(bookmarks);
        }

        // An empty result, including one caused by a search with no matches, swaps the list for
        // the no-data view.
        if (bookmarks.size() > 0) {
            mNoDataHolder.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            showNoData();
        }
    }

    @Override
    public void showNetworkErrorView() {
        showNetworkErrorView(null);
    }

    @Override
    public void onShareClick(String url) {
        mShareView.openShareForBookmark(url);
    }

    @Override
    public void onLongShareClick(String url) {
        // A long press opens the same share panel as a normal click.
        mShareView.openShareForBookmark(url);
    }

    /**
     * Builds a new header view each time and replaces the old one; after removing the previous
     * header, only one header is in the list at a time.
     */
    private void addHeader() {
        if (mHeaderView != null) {
            mListView.removeHeaderView(mHeaderView);
        }
        mHeaderView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_old_bookmark_header, null);
        TextView label = mHeaderView.findViewById(R.id.label);
        TextView button = mHeaderView.findViewById(R.id.button);
        FontLineHeightFixSpan.setText(label, getString(R.string.old_bookmarks_label));
        button.setVisibility(View.VISIBLE);

        // Only the horizontal padding comes from the shared main padding; the layout's top and
        // bottom padding are kept.
        int mainPadding = BaseApplication.getInstance().getPaddingData().getMainPadding();

        mHeaderView.setPadding(mainPadding, mHeaderView.getPaddingTop(), mainPadding, mHeaderView.getPaddingBottom());

        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(label);
        BaseApplication.getInstance().getColoringUtils().tintTextRedAlways(button);
        BaseApplication.getInstance().getColoringUtils().ripple(button);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHeaderView);

        // Lets TalkBack announce the header text as a button.
        TalkBackUtils.setViewAsButton(button, button.getText().toString());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlActivity.startActivityForUrl(OldBookmarksActivity.this, "https://news.example/old-bookmarks-change/");
            }
        });

        mListView.addHeaderView(mHeaderView);
    }

    private void loadBookmarks(boolean forceSwipeAnim) {
        // A logged-out screen has closed itself by now (onStart) and has nothing to load.
        if (!BaseApplication.getInstance().getAppData().isUserLoggedIn()) return;
        if (NetworkingUtils.isConnected(this)) {
            // The spinner shows for a manual pull, or when there are no cached old bookmarks at
            // all; for example, an automatic load with 5 cached items refreshes silently.
            boolean needRefresh = forceSwipeAnim || BaseApplication.getInstance().getAppData().getLoggedUser().getOldBookmarksToShow(null).isEmpty();
            mSwipeRefresh.setRefreshing(needRefresh);

            // The result comes back later, asynchronously, through onBookmarksFinished, which also
            // stops the spinner.
            BookmarksService.forceLoadBookmarks(this);
        } else {
            // When offline, no request is made; the error is shown, and any spinner started by the
            // pull is stopped.
            showNetworkErrorView();
            mSwipeRefresh.setRefreshing(false);
        }
    }

    private void updateColors(boolean isDark) {
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        // Alpha 253 of 255 leaves the toolbar background almost opaque.
        mToolbar.getBackground().setAlpha(253);

        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mActivityBackground);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mNoDataHolder);
        BaseApplication.getInstance().getColoringUtils().tintSettingsSublabel(mNoDataTitle);
    }

    private void handleToolbarElevation(AbsListView absListView, int firstVisibleItem) {
        // The separator is hidden only when the list is at its very top (the first item is visible
        // with its top at 0, or no rows exist); any scroll shows it.
        if (firstVisibleItem == 0 && (absListView.getChildAt(0) == null || absListView.getChildAt(0).getTop() == 0)) {
            mToolbarSeparator.setVisibility(View.INVISIBLE);
        } else {
            mToolbarSeparator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }
}
