package com.zenririx.android.minutapominute.models;

import com.zenririx.android.minutapominute.BaseApplication;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The reader's push settings: the general level, the important-news categories and the followed
 * topics with their level (20 only important, 30 all). Push subscriptions live in OneSignal tags
 * ("tag:<id>" = level, "category:<id>" = "1", "level", "user_id"); every change is sent there,
 * saved through SharedPrefsData (which keeps this object as JSON) and announced with
 * NotificationSubscription.
 */
public class NotificationData {

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_ONLY_IMPORTANT = 1;
    public static final int LEVEL_ALL = 2;

    private static final String TAG_TOPIC_PREFIX = "tag:";
    private static final String TAG_CATEGORY_PREFIX = "category:";
    private static final String TAG_LEVEL = "level";
    private static final String TAG_USER_ID = "user_id";

    public int level = LEVEL_ONLY_IMPORTANT;

    private HashMap<String, Integer> topics = new HashMap<>();

    private ArrayList<String> categories = new ArrayList<>();

    /**
     * Posted (sticky) after a change was sent to OneSignal.
     */
    public static class NotificationSubscription {
    }

    // ---- level ----

    public synchronized void setLevel(int level) {
        this.level = level;
        OneSignal.sendTag(TAG_LEVEL, String.valueOf(level));
        saveAndNotify();
    }

    // ---- topics ----

    /**
     * Follows a topic with the level, or changes its level. A followed topic also joins the
     * followed-topic history.
     */
    public synchronized void addTopic(String topicId, Integer value) {
        topics.put(topicId, value);
        BaseApplication.getInstance().getSharedPrefsData().addFollowedTopicToHistory(topicId);
        OneSignal.sendTag(TAG_TOPIC_PREFIX + topicId, String.valueOf(value));
        saveAndNotify();
    }

    public synchronized void removeTopic(String topicId) {
        topics.remove(topicId);
        OneSignal.deleteTag(TAG_TOPIC_PREFIX + topicId);
        saveAndNotify();
    }

    public synchronized boolean isTopicNotificationEnabled(String topicId) {
        return topics.containsKey(topicId);
    }

    /**
     * The topic's level; null when it is not followed.
     */
    public synchronized Integer getTopicNotificationValue(String topicId) {
        return topics.get(topicId);
    }

    public synchronized Set<String> getMpmTopicIDs() {
        return new HashSet<>(topics.keySet());
    }

    /**
     * "id:level" for each followed topic (feedback e-mail).
     */
    public synchronized List<String> getTopicsWithValues() {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, Integer> topic : topics.entrySet()) {
            values.add(topic.getKey() + ":" + topic.getValue());
        }
        return values;
    }

    // ---- categories ----

    public synchronized boolean hasCategories() {
        return !categories.isEmpty();
    }

    public synchronized boolean isCategoryEnabled(String categoryId) {
        return categories.contains(categoryId);
    }

    public synchronized void addCategory(String categoryId) {
        if (!categories.contains(categoryId)) {
            categories.add(categoryId);
            OneSignal.sendTag(TAG_CATEGORY_PREFIX + categoryId, "1");
        }
        saveAndNotify();
    }

    public synchronized void removeCategory(String categoryId) {
        categories.remove(categoryId);
        OneSignal.deleteTag(TAG_CATEGORY_PREFIX + categoryId);
        saveAndNotify();
    }

    /**
     * Subscribes every notify category of the stored setup.
     */
    public synchronized void addAllCategories() {
        for (String categoryId : BaseApplication.getInstance().getSharedPrefsData().getSetupData().getNotifyCategories()) {
            if (!categories.contains(categoryId)) {
                categories.add(categoryId);
                OneSignal.sendTag(TAG_CATEGORY_PREFIX + categoryId, "1");
            }
        }
        saveAndNotify();
    }

    // ---- limit ----

    /**
     * The topic and category tags this device holds in OneSignal.
     */
    public synchronized int getOnesignalTagsCount() {
        return topics.size() + categories.size();
    }

    /**
     * True when the device holds more tags than the setup allows.
     */
    public boolean isLimitReached() {
        return getOnesignalTagsCount() > BaseApplication.getInstance().getSharedPrefsData().getNotifLimit();
    }

    // ---- user ----

    /**
     * Ties the push subscription to the logged user's id (the "user_id" tag), or unties it after
     * a logout.
     */
    public void updateUserId() {
        DennikUser user = BaseApplication.getInstance().getAppData().getLoggedUser();
        if (user != null) {
            OneSignal.sendTag(TAG_USER_ID, user.id);
        } else {
            OneSignal.deleteTag(TAG_USER_ID);
        }
    }

    private void saveAndNotify() {
        BaseApplication.getInstance().getSharedPrefsData().saveNotificationsData(this);
        BaseApplication.postOnMain(new NotificationSubscription());
    }
}
