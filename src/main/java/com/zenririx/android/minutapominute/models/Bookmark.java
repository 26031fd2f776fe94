package com.zenririx.android.minutapominute.models;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.utils.UrlIdResolver;
import com.zenririx.android.minutapominute.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One of the logged-in user's saved items ("uložené na neskôr") as the bookmarks server keeps it.
 * The id is the server's bookmark id; the remote id is the id of the saved item, for a post URL
 * the post id.
 */
public class Bookmark extends RealmObject {

    public static final String STATUS_NEW = "new";
    public static final String STATUS_ARCHIVED = "archived";
    public static final String STATUS_DELETED = "deleted";

    @PrimaryKey
    private String id;
    private String remoteId;
    private String url;
    private String title;
    private String status;
    private Date createdAt;
    private Date updatedAt;

    public Bookmark() {
    }

    /**
     * Stores the server's bookmark (or replaces the stored one) inside the caller's transaction.
     */
    public static Bookmark parseJsonResponseAndSaveToRealm(JSONObject json, Realm realm) throws JSONException {
        Bookmark bookmark = new Bookmark();
        bookmark.id = json.getString("id");
        bookmark.remoteId = Post.optString(json, "remote_id");
        bookmark.url = Post.optString(json, "url");
        bookmark.title = Post.optString(json, "title");
        bookmark.status = Post.optString(json, "status");
        bookmark.createdAt = Post.parseIsoDate(Post.optString(json, "created_at"));
        bookmark.updatedAt = Post.parseIsoDate(Post.optString(json, "updated_at"));
        return realm.copyToRealmOrUpdate(bookmark);
    }

    public static Bookmark find(Realm realm, String id) {
        return realm.where(Bookmark.class).equalTo("id", id).findFirst();
    }

    /**
     * Shown while it is neither archived nor deleted and no add or archive request for its item is
     * running, so a row being removed does not flash back.
     */
    public boolean canBeShown() {
        return STATUS_NEW.equals(status) && !BaseApplication.getInstance().getAppData().getBookmarksInProgress().contains(remoteId);
    }

    /**
     * Bookmarks of timeline posts (a "/minuta/<id>" URL of the site) are the bookmarks screen's;
     * all others are old bookmarks.
     */
    boolean isPostBookmark() {
        return UrlIdResolver.getMpmDetailId(url) != null;
    }

    /**
     * Inside the caller's transaction.
     */
    public void markAsArchived() {
        status = STATUS_ARCHIVED;
    }

    /**
     * Inside the caller's transaction.
     */
    public void markAsNew() {
        status = STATUS_NEW;
    }

    /**
     * The saved post, when it is stored.
     */
    public Post getPost(Realm realm) {
        return Post.find(realm, remoteId);
    }

    public String getId() {
        return id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The saving time as the clock of the chosen time zone shows it (see DateUtils).
     */
    private Date getDisplayDate() {
        return new Date(DateUtils.getCorrectTimeInGivenTimeZone(createdAt));
    }

    /**
     * Midnight of the day it was saved; rows of one day share a header.
     */
    public Date getDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDisplayDate());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public boolean isToday() {
        return DateUtils.isToday(getDisplayDate());
    }

    /**
     * The day's header label, e.g. "streda 20. mája".
     */
    public String getDateString() {
        return DateUtils.getDateLabel(getDisplayDate());
    }
}
