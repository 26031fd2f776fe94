package com.zenririx.android.minutapominute.models.item;

import org.json.JSONObject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A post's audio file (the read-out message). Fields follow the "Audio" schema of the Realm
 * migration in BaseApplication.
 */
public class Audio extends RealmObject {

    @PrimaryKey
    private String id;
    private String url;
    private Integer size;
    private Integer duration;
    private Integer lock;
    private String name;
    private String voice;
    private String settingsJson;

    public Audio() {
    }

    /**
     * An unmanaged audio from the server's object; it is stored with the post that links it.
     */
    static Audio fromJson(JSONObject json) {
        Audio audio = new Audio();
        audio.id = Post.optString(json, "id");
        audio.url = Post.optString(json, "url");
        audio.size = json.isNull("size") ? null : json.optInt("size");
        audio.duration = json.isNull("duration") ? null : json.optInt("duration");
        audio.lock = json.isNull("lock") ? null : json.optInt("lock");
        audio.name = Post.optString(json, "name");
        audio.voice = Post.optString(json, "voice");
        JSONObject settings = json.optJSONObject("settings");
        audio.settingsJson = settings == null ? null : settings.toString();
        return audio;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Length in seconds.
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     * The audio lock value the server sets for this file; null when there is none.
     */
    public Integer getLock() {
        return lock;
    }
}
