/*
 * Turns a timeline answer's "sticky" object into a message and a list of topic chips, then carries
 * both through a Parcel. fromJson builds the item, and the Parcel constructor rebuilds it from
 * writeToParcel's output. Each class reads its fields in the same order it writes them, so
 * changing one side means changing the other too.
 */
package com.zenririx.android.minutapominute.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenririx.android.minutapominute.models.item.Post;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The head of a timeline page: an HTML message and topic chips, some highlighted. It comes with
 * each timeline answer and is kept across screen recreation as a Parcelable.
 */
public class MpmStickyItem implements Parcelable {

    /**
     * Starts as an empty list so fromJson and the Parcel constructor can add to it directly;
     * readTypedList fills this same list.
     */
    public List<StickyTopic> stickyTopics = new ArrayList<>();

    private String messageHtml;

    public MpmStickyItem() {
    }

    /**
     * The answer's "sticky" object ({"html", "topics": [{"id", "highlighted"}]}); null gives null.
     */
    public static MpmStickyItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        MpmStickyItem item = new MpmStickyItem();
        item.messageHtml = Post.optString(json, "html");
        JSONArray topics = json.optJSONArray("topics");
        // The null check sits in the loop condition, so an answer without "topics" leaves the list
        // empty rather than failing.
        for (int i = 0; topics != null && i < topics.length(); i++) {
            JSONObject topicJson = topics.optJSONObject(i);
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            // For example, [{"id":"5","highlighted":true}, 7] gives one chip: id "5", highlighted;
            // optJSONObject returns null for the 7.
            if (topicJson != null) {
                StickyTopic topic = new StickyTopic();
                topic.id = Post.optString(topicJson, "id");
                // A chip without "highlighted" counts as not highlighted.
                topic.isHighlighted = topicJson.optBoolean("highlighted", false);
                item.stickyTopics.add(topic);
            }
        }
        return item;
    }

    public String getMessageHtml() {
        return messageHtml;
    }

    protected MpmStickyItem(Parcel in) {
        // Reads in writeToParcel's order: the message string first, then the typed topic list.
        messageHtml = in.readString();
        in.readTypedList(stickyTopics, StickyTopic.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageHtml);
        dest.writeTypedList(stickyTopics);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MpmStickyItem> CREATOR = new Creator<MpmStickyItem>() {
        @Override
        public MpmStickyItem createFromParcel(Parcel in) {
            return new MpmStickyItem(in);
        }

        @Override
        public MpmStickyItem[] newArray(int size) {
            return new MpmStickyItem[size];
        }
    };

    /**
     * A topic chip of the head; the topic itself is stored as a tag.
     */
    public static class StickyTopic implements Parcelable {

        public String id;

        public boolean isHighlighted;

        public StickyTopic() {
        }

        protected StickyTopic(Parcel in) {
            id = in.readString();
            // The flag travels as one byte, and any nonzero value reads as true, matching the 1 or
            // 0 written below.
            isHighlighted = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeByte((byte) (isHighlighted ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<StickyTopic> CREATOR = new Creator<StickyTopic>() {
            @Override
            public StickyTopic createFromParcel(Parcel in) {
                return new StickyTopic(in);
            }

            @Override
            public StickyTopic[] newArray(int size) {
                return new StickyTopic[size];
            }
        };
    }
}
