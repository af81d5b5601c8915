package com.hv.galsarel.proto;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

/**
 * A media item the player shows beside the station: the pre-roll audio (url and title) or the
 * promo image with its extra data, and the server timestamp it came with.
 */
public class PlayerConfig {
    @Nullable
    private final String preRollUrl;
    @Nullable
    private final String preRollTitle;
    @Nullable
    private Long timestamp;
    @Nullable
    private Object extraData;

    public PlayerConfig(@Nullable String preRollUrl, @Nullable String preRollTitle) {
        this.preRollUrl = preRollUrl;
        this.preRollTitle = preRollTitle;
    }

    public boolean isPreRollEnabled() {
        return preRollUrl != null && preRollUrl.length() > 0;
    }

    @Nullable
    public String getPreRollUrl() {
        return preRollUrl;
    }

    @Nullable
    public String getPreRollTitle() {
        return preRollTitle;
    }

    public PlayerConfig setTimestamp(@Nullable Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Nullable
    public Long getTimestamp() {
        return timestamp;
    }

    public PlayerConfig setExtraData(@Nullable Object extraData) {
        this.extraData = extraData;
        return this;
    }

    @Nullable
    public Object getExtraData() {
        return extraData;
    }

    public String saveToString() {
        return new Gson().toJson(this);
    }

    @Nullable
    public static PlayerConfig loadFromString(@Nullable String value) {
        return value == null ? null : new Gson().fromJson(value, PlayerConfig.class);
    }
}
