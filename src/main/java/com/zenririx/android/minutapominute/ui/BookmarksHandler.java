package com.zenririx.android.minutapominute.ui;

/**
 * Implemented by screens whose post rows carry the bookmark icon. The row asks its context for
 * these callbacks, so every such screen must implement it.
 */
public interface BookmarksHandler {

    /**
     * A bookmark request for the post has started; the rows are rebound to show its spinner.
     */
    void refreshListForBookmarks(String postId);

    /**
     * The icon was tapped while offline.
     */
    void showBookmarkNetworkError();

    /**
     * The icon was tapped while logged out; the screen keeps the post id and bookmarks it after
     * a successful login.
     */
    void openLoginForBookmark(String postId);
}
