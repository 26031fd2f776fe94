/*
 * Decides whether a server-described embedded feature, given by a url, a height and a list of
 * setting tags, may be shown. The home screen requires the "index" tag, a non-empty url, a
 * positive height and a user-mode tag that matches the current login and subscription state; the
 * detail screen never shows it. For example, settings ["index", "subscribers"] with height 120 and
 * a url show only to a logged-in user with some active subscription.
 */
package com.zenririx.android.minutapominute.data;

import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;

import java.util.List;

public class Feature {

    public enum UserMode {EVERYBODY, ANONYMOUS, LOGGED_IN, SUBSCRIBERS}

    public String url;
    public Integer height;
    public List<String> settings;

    public String getUrl() {
        return url;
    }

    public int getHeight() {
        // A missing height counts as 0, which makes isEnabledForUser false.
        return height == null ? 0 : height;
    }

    public boolean canShowOnHomeScreen() {
        return (containsSetting("index")) && isEnabledForUser();
    }

    public boolean canShowOnDetailScreen() {
        return false;
    }

    private boolean isEnabledForUser() {
        return !TextUtils.isEmpty(getUrl()) && getHeight() > 0 && canShowForUser();
    }

    private boolean containsSetting(String setting) {
        // The null check comes first, so a feature with no settings list never matches any tag.
        return settings != null && !settings.isEmpty() && settings.contains(setting);
    }

    private boolean canShowForUser() {
        // Each case reads login and subscription state at call time, so the answer can change
        // after a login or logout.
        switch (getUserMode()) {
            case EVERYBODY: {
                return true;
            }
            case ANONYMOUS: {
                return !BaseApplication.getInstance().isUserLoggedIn();
            }
            case SUBSCRIBERS: {
                return BaseApplication.getInstance().isUserLoggedIn() && BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription();
            }
            case LOGGED_IN: {
                return BaseApplication.getInstance().isUserLoggedIn();
            }
            // Reached by no value that getUserMode returns; it allows showing, like EVERYBODY.
            default: {
                return true;
            }
        }
    }

    private UserMode getUserMode() {
        if (settings == null || settings.isEmpty()) {
            return UserMode.EVERYBODY;
        }
        // Tags are checked in a fixed order, so when several are present anonymous beats
        // logged_in, which beats subscribers. No recognized tag means EVERYBODY.
        if (settings.contains("anonymous")) {
            return UserMode.ANONYMOUS;
        }
        if (settings.contains("logged_in")) {
            return UserMode.LOGGED_IN;
        }
        if (settings.contains("subscribers")) {
            return UserMode.SUBSCRIBERS;
        }
        return UserMode.EVERYBODY;
    }
}
