package com.zenririx.android.minutapominute.data;

import android.content.Context;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.DennikUser;

import java.util.ArrayList;

public class AppData {

    private Context context;

    //if personal setup should be loaded
    public boolean mSetupShouldBeLoaded = true;
    //if data set of follows should be loaded
    public boolean mFollowsShouldBeLoaded = true;
    //if data set of bookmarks should be loaded
    public boolean mBookmarksShouldBeLoaded = true;
    //if we should request ad consent
    public boolean mRequestAddConsent = true;
    //if we should reload subscriptions
    public boolean reloadSubscriptions = false;

    //used to show already logged in dialog
    public boolean mShowAlreadyLoggedInDialog = false;

    //used to remember if we are on tablet or phone
    public boolean mIsRunningOnTablet;
    public boolean mMainActivityIsOpened;
    public int mAdvertisingWidth;
    public int mAdvertisingHeight;

    public DennikUser mLoggedUser;

    //last known number of active subscriptions, null when unknown
    public Integer mLastKnownNumberOfActiveSubscriptions;

    //bookmarks currently being processed
    private ArrayList<String> mBookmarksInProgress;

    public AppData(Context context) {
        this.context = context;
    }

    public boolean isUserLoggedIn() {
        return getLoggedUser() != null;
    }

    /**
     * Loads the stored user lazily on first use. While no user is stored, the field stays null and
     * every call asks storage again.
     */
    public DennikUser getLoggedUser() {
        if (mLoggedUser == null) {
            mLoggedUser = DennikUser.getLoggedUser(context);
        }
        return mLoggedUser;
    }

    // The login services' form: a login also stores the user to Realm.
    public void saveLoggedUser(DennikUser user) {
        saveLoggedUser(context, user, true);
    }

    /**
     * The token and the stored user are written first, so the sync, analytics and push id
     * refreshes below run after the new user is saved. The flags are set on the application's
     * AppData instance.
     */
    public void saveLoggedUser(Context context, DennikUser user, boolean writeToRealm) {
        //save to cookie
        user.saveTokenToCookie();

        //save to memory and shared prefs
        mLoggedUser = user;
        DennikUser.saveUser(context, user);

        //clear sync timestamps
        BaseApplication.getInstance().getSharedPrefsData().clearSyncTimestamps();
        //set correct analytics user id
        BaseApplication.getInstance().getAnalyticsTrackers().setUserIdIfNeeded();
        //set correct push user id
        BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().updateUserId();
        //tell that we need to load follows + bookmarks
        BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded = true;
        BaseApplication.getInstance().getAppData().mBookmarksShouldBeLoaded = true;
        // tell that we have to re-check subscriptions
        BaseApplication.getInstance().getAppData().reloadSubscriptions = true;
        // reset last known number of active subscriptions
        BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions = null;
        //store user to realm
        if (writeToRealm) {
            // Runs only with writeToRealm, and acts on the user assigned just above.
            mLoggedUser.createAccount(context);
            mLoggedUser.removeRealmUserData();
        }
    }

    /**
     * Does nothing when no user is in memory or in storage. getLoggedUser may load a stored user
     * first, so a persisted login is still cleared.
     */
    public void logout() {
        if (getLoggedUser() != null) {
            //stop audio
            BaseApplication.getInstance().getAudioManager().stopPlayer(true);
            //remove user data
            getLoggedUser().logout(context);
            //delete reference for user
            mLoggedUser = null;
            //reset push id
            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().updateUserId();

            // reset subscriptions in app data
            BaseApplication.getInstance().getSubscriptionsData().setSubscriptions(new ArrayList<>());
        }
    }

    /**
     * Created on first access and never null after that. All callers share and change this one
     * list.
     */
    public ArrayList<String> getBookmarksInProgress() {
        if (mBookmarksInProgress == null) {
            mBookmarksInProgress = new ArrayList<>();
        }
        return mBookmarksInProgress;
    }
}
