package com.zenririx.android.minutapominute.models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The title of a YouTube video shown under a video row. The oEmbed answer ({"title", "url", ...})
 * is read into this class by Gson; the stored copy is keyed by the video id.
 */
public class YoutubeVideo extends RealmObject {

    @PrimaryKey
    private String id;
    private String url;
    private String title;

    public YoutubeVideo() {
    }

    public static YoutubeVideo find(Realm realm, String id) {
        return realm.where(YoutubeVideo.class).equalTo("id", id).findFirst();
    }

    /**
     * Stores (or replaces) the video's title, inside the caller's transaction.
     */
    public static YoutubeVideo createYoutubeItem(Realm realm, String url, String id, String title) {
        YoutubeVideo video = new YoutubeVideo();
        video.id = id;
        video.url = url;
        video.title = title;
        return realm.copyToRealmOrUpdate(video);
    }

    public String getTitle() {
        return title;
    }
}
