package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends screens, events and values to Firebase Analytics.
 */
public class FirebaseTracker {

    private static final String EVENT_SCREEN_VIEW = "screen_view";
    private static final String EVENT_VIEW_ITEM = "view_item";
    private static final String EVENT_LOGIN = "login";
    private static final String EVENT_SIGN_UP = "sign_up";
    private static final String EVENT_SEARCH = "search";
    private static final String EVENT_SEARCH_OPEN = "search_open";
    private static final String EVENT_FOLLOW = "follow";
    private static final String EVENT_UNFOLLOW = "unfollow";
    private static final String EVENT_PHOTO_SHARE_CLICK = "mpm_photo_share_click";
    private static final String EVENT_SHARE = "share";

    private static final String PARAM_SCREEN_NAME = "screen_name";
    private static final String PARAM_SCREEN_CLASS = "screen_class";
    private static final String PARAM_ITEM_ID = "item_id";
    private static final String PARAM_CONTENT_TYPE = "content_type";
    private static final String PARAM_METHOD = "method";
    private static final String PARAM_SEARCH_TERM = "search_term";
    private static final String PARAM_VALUE = "value";

    // Set by ShareUtils before a chooser opens; the share callback logs them once the user has
    // picked an app.
    public String shareMpmItemId;
    public String shareContentType;

    private Context mContext;
    // The user id last handed to analytics, so it is set again only after a login or logout.
    private String mUserId;
    private boolean mUserIdSet = false;

    public FirebaseTracker(Context context) {
        mContext = context;
    }

    private FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Hands the logged user's id to analytics (null when logged out) whenever it differs from the
     * last one set.
     */
    public void setUserIdIfNeeded() {
        DennikUser user = BaseApplication.getInstance().getLoggedUser();
        String userId = user == null ? null : user.id;
        if (!mUserIdSet || !TextUtils.equals(userId, mUserId)) {
            getAnalytics().setUserId(userId);
            mUserId = userId;
            mUserIdSet = true;
        }
    }

    public void logScreenName(String screenName, String screenClass) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_SCREEN_NAME, screenName);
        bundle.putString(PARAM_SCREEN_CLASS, screenClass);
        getAnalytics().logEvent(EVENT_SCREEN_VIEW, bundle);
    }

    /**
     * contentType tells what was opened, e.g. "minuta" for a post, "topic" or "www".
     */
    public void logViewItem(String itemId, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ITEM_ID, itemId);
        bundle.putString(PARAM_CONTENT_TYPE, contentType);
        getAnalytics().logEvent(EVENT_VIEW_ITEM, bundle);
    }

    public void logEventWithValue(String event, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_VALUE, value);
        getAnalytics().logEvent(event, bundle);
    }

    public void logEvent(String event) {
        getAnalytics().logEvent(event, new Bundle());
    }

    /**
     * A null value is an unfollow; otherwise the follow is logged with its notification level
     * (30 all, 20 only important).
     */
    public void logFollowUnfollow(Integer notificationValue) {
        if (notificationValue == null) {
            getAnalytics().logEvent(EVENT_UNFOLLOW, new Bundle());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(PARAM_VALUE, String.valueOf(notificationValue));
            getAnalytics().logEvent(EVENT_FOLLOW, bundle);
        }
    }

    public void logLogin(String method) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_METHOD, method);
        getAnalytics().logEvent(EVENT_LOGIN, bundle);
    }

    public void logSignup() {
        getAnalytics().logEvent(EVENT_SIGN_UP, new Bundle());
    }

    public void logSearchOpen() {
        getAnalytics().logEvent(EVENT_SEARCH_OPEN, new Bundle());
    }

    public void logSearch(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_SEARCH_TERM, query);
        getAnalytics().logEvent(EVENT_SEARCH, bundle);
    }

    public void logMpmPhotoShareClick(String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ITEM_ID, itemId);
        getAnalytics().logEvent(EVENT_PHOTO_SHARE_CLICK, bundle);
    }

    /**
     * Logs the share prepared by ShareUtils (shareMpmItemId, shareContentType) with the app the
     * user picked in the chooser as the method.
     */
    public void logShare(String method) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ITEM_ID, shareMpmItemId);
        bundle.putString(PARAM_CONTENT_TYPE, shareContentType);
        bundle.putString(PARAM_METHOD, method);
        getAnalytics().logEvent(EVENT_SHARE, bundle);
    }
}
