package com.zenririx.android.minutapominute.data;

import android.app.Activity;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The logged user's subscriptions as last loaded by SubscriptionsService. They are kept in the
 * shared preferences, so access stays known after a restart without a connection.
 */
public class SubscriptionsData {

    private SharedPrefsData mSharedPrefsData;
    // Replaced as a whole by setSubscriptions (SubscriptionsService thread), read on the main thread.
    private volatile ArrayList<Subscription> mSubscriptions;

    SubscriptionsData(SharedPrefsData sharedPrefsData) {
        mSharedPrefsData = sharedPrefsData;
        mSubscriptions = sharedPrefsData.loadSubscriptions(new TypeToken<ArrayList<Subscription>>() {}.getType());
        if (mSubscriptions == null) {
            mSubscriptions = new ArrayList<>();
        }
    }

    /**
     * Stores the loaded list; an empty list (logout) clears them.
     */
    public void setSubscriptions(ArrayList<Subscription> subscriptions) {
        mSubscriptions = subscriptions == null ? new ArrayList<Subscription>() : new ArrayList<>(subscriptions);
        mSharedPrefsData.saveSubscriptions(mSubscriptions);
    }

    /**
     * The subscriptions running now (started and not expired), checked at each call.
     */
    public Collection<Subscription> getValidSubscriptions() {
        ArrayList<Subscription> validSubscriptions = new ArrayList<>();
        for (Subscription subscription : mSubscriptions) {
            if (subscription.isValid()) {
                validSubscriptions.add(subscription);
            }
        }
        return validSubscriptions;
    }

    public boolean hasSomeActiveSubscription() {
        return !getValidSubscriptions().isEmpty();
    }

    /**
     * Ads stay on unless a running subscription covers the app. A mini subscription is web access
     * only, so it does not turn them off.
     */
    public boolean adsEnabled() {
        for (Subscription subscription : getValidSubscriptions()) {
            if (subscription.getSubAccess() != Subscription.SubType.MINI) {
                return false;
            }
        }
        return true;
    }

    /**
     * The label under the user's name: the running subscription of the highest type (the one
     * ending last among equal types) with its end date, or that there is none.
     */
    public CharSequence getSubscriptionDurationLabel(Activity activity) {
        Subscription best = null;
        for (Subscription subscription : getValidSubscriptions()) {
            if (best == null
                    || subscription.getSubAccess().getPriority() > best.getSubAccess().getPriority()
                    || (subscription.getSubAccess().getPriority() == best.getSubAccess().getPriority()
                    && subscription.getEnd().after(best.getEnd()))) {
                best = subscription;
            }
        }
        if (best == null) {
            return activity.getString(R.string.data_subscription_none);
        }
        String name = best.getName(activity);
        if (TextUtils.isEmpty(name)) {
            name = activity.getString(R.string.data_subscription_other);
        }
        return activity.getString(R.string.data_subscription_until, name, best.getEndFormatted());
    }
}
