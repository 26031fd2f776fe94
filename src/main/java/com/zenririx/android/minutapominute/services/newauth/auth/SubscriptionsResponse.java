/*
 * Answer of the subscriptions call: the base status and message plus the list, which
 * SubscriptionsService hands to SubscriptionsData only when the answer is OK.
 */
package com.zenririx.android.minutapominute.services.newauth.auth;

import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.data.Subscription;

import java.util.ArrayList;

/**
 * The logged user's subscriptions, as SubscriptionsService loaded them.
 */
public class SubscriptionsResponse extends BaseResponse {

    public ArrayList<Subscription> subscriptions;

    public SubscriptionsResponse(Exception e) {
        super(e);
    }
}
