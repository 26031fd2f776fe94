package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class Subscription {

    /**
     * Types of app user access
     */
    public enum SubType {
        // these values mean priority, higher value means higher priority
        CLUB(3),
        STANDARD(2),
        MINI(1),
        OTHER(0);

        private final int priority;

        SubType(int priority){
            this.priority = priority;
        }

        public int getPriority(){ return priority; }
    }

    private static final String ACCESS_CLUB = "club";
    private static final String ACCESS_STANDARD = "standard";
    private static final String MOBILE = "mobile";
    private static final String WEB = "web";

    public String id;
    public String code;
    public List<String> access;
    public String start_at;
    public String end_at;

    /**
     *
     * @return true if subscription is now active (started + is not expired)
     */
    public boolean isValid(){
        // Both bounds are exclusive, so at the exact start or end instant this is false. A missing
        // or unparseable date also gives false. The dates are parsed again on each call.
        boolean isValid = false;
        final Date start = getStart();
        final Date end = getEnd();
        if(start != null && end != null){
            final Date currentTime = new Date();
            if(currentTime.after(getStart()) && currentTime.before(getEnd())){
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Returns true if access ends in future
     */
    public boolean endsInFuture(){
        // Needs a parseable start, even though only the end is compared.
        final Date start = getStart();
        final Date end = getEnd();
        if(start != null && end != null){
            final Date currentTime = new Date();
            return currentTime.before(getEnd());
        }else{
            return false;
        }
    }

    /**
     * Returns true if access ends in history
     */
    public boolean endsInHistory(){
        // At the exact end instant, both this and endsInFuture return false.
        final Date start = getStart();
        final Date end = getEnd();
        if(start != null && end != null){
            final Date currentTime = new Date();
            return currentTime.after(getEnd());
        }else{
            return false;
        }
    }

    /**
     * Returns human readable name of this subscription
     */
    public String getName(Context context){
        final Subscription.SubType subType = getSubAccess();
        if(subType == Subscription.SubType.CLUB){
            return context.getString(R.string.subscription_type_club);
        }else if(subType == Subscription.SubType.STANDARD){
            return context.getString(R.string.subscription_type_standard);
        }else if(subType == Subscription.SubType.MINI){
            return context.getString(R.string.subscription_type_mini);
        }else{
            // OTHER has no display name.
            return "";
        }
    }

    /**
     * Returns csv of access
     */
    public String getAccessCSV(){
        // access must be non-null. For example, ["web", "mobile"] gives "web, mobile".
        return TextUtils.join(", ", access);
    }

    /**
     *
     * @return start date of subscription
     */
    @Nullable
    public Date getStart(){
        if(TextUtils.isEmpty(start_at)){
            return null;
        }else{
            // A string that doesn't parse yields null, the same as an empty one.
            final Long startAsLong = DateUtils.parseStringTimestampToDate(start_at);
            return startAsLong == null ? null : new Date(startAsLong);
        }
    }

    /**
     *
     * @return end date of this subscription
     */
    @Nullable
    public Date getEnd(){
        if(TextUtils.isEmpty(end_at)){
            return null;
        }else{
            final Long endAsLong = DateUtils.parseStringTimestampToDate(end_at);
            return endAsLong == null ? null : new Date(endAsLong);
        }
    }

    /**
     *
     * @return human readable end date of this subscription
     */
    public String getEndFormatted(){
        return DateUtils.getFormattedFullDate(getEnd(), false);
    }

    /**
     *
     * @return code of this subscription
     */
    public String getCode() {
        return code;
    }

    /**
     *
     * @return type of this subscription
     */
    public Subscription.SubType getSubAccess(){
        // Club beats standard whatever else is listed. MINI needs web without mobile: ["web"]
        // gives MINI, while ["web", "mobile"] and ["mobile"] give OTHER. access must be non-null.
        if(access.contains(ACCESS_CLUB)){
            return SubType.CLUB;
        } else if(access.contains(ACCESS_STANDARD)) {
            return SubType.STANDARD;
        } else if(!access.contains(MOBILE) && access.contains(WEB)){
            return SubType.MINI;
        } else {
            return SubType.OTHER;
        }
    }

    /**
     *
     * @return true if this is a club subscription
     */
    public boolean isClubActive() {
        // Checks only access, not dates, so an expired club subscription also returns true.
        return getSubAccess() == SubType.CLUB;
    }

    /**
     *
     * @return true if this is a standard subscription
     */
    public boolean isStandardActive() {
        return getSubAccess() == SubType.STANDARD;
    }
}
