package com.zenririx.android.minutapominute.audio;

/**
 * The speeds offered in the settings, in the order of the picker's rows: the ordinal is the row
 * index.
 */
public enum PlaybackSpeed {
    ZERO_EIGHT(0.8f, "0,8×"),
    ONE(1.0f, "1×"),
    ONE_TWO(1.2f, "1,2×"),
    ONE_FIVE(1.5f, "1,5×"),
    ONE_EIGHT(1.8f, "1,8×"),
    TWO(2.0f, "2×");

    public final float speed;
    public final String label;

    PlaybackSpeed(float speed, String label) {
        this.speed = speed;
        this.label = label;
    }

    /**
     * The speed of a picker row (or of a stored ordinal); anything out of range gives normal
     * speed.
     */
    public static PlaybackSpeed getPlaybackSpeed(int index) {
        PlaybackSpeed[] speeds = values();
        if (index < 0 || index >= speeds.length) {
            return ONE;
        }
        return speeds[index];
    }
}
