/*
 * Collects the figures of one stopped playback in a Builder and writes them out as RadioApi query
 * parameters. The request keeps the Builder itself instead of copying its fields, so setter calls
 * made on that Builder after build() show up in later addQueryParams calls.
 */
package com.hv.galsarel.proto;

import androidx.annotation.Nullable;

import java.util.List;

import api.RadioApi;

/**
 * What the player reports when a station stops (RadioApi.getStationStop): play time, position,
 * bitrate, player type, buffer and the stop code, sent as query parameters.
 */
public class StationStopRequest {
    private final Builder b;

    private StationStopRequest(Builder builder) {
        this.b = builder;
    }

    /**
     * Appends to the caller's list without clearing it; six parameters are always added, and unset
     * numbers go out as "0". Example: stationId 42 and play time 95 with nothing else set yields
     * id "42", play time "95", then position, bitrate, type and buffered all "0", with no source
     * and no code.
     */
    public void addQueryParams(List<RadioApi.QueryParam> params) {
        params.add(new RadioApi.QueryParam("id", Long.toString(b.stationId)));
        if (b.stationName != null) {
            // The name is sent under the source key, the same key StartOptions uses for its source
            // tag.
            params.add(new RadioApi.QueryParam(RadioApi.QUERY_SOURCE, b.stationName));
        }
        params.add(new RadioApi.QueryParam(RadioApi.QUERY_PLAY_FILE_TIME, Long.toString(b.userPlayTime)));
        // The position travels under the play-file-size key.
        params.add(new RadioApi.QueryParam(RadioApi.QUERY_PLAY_FILE_SIZE, Long.toString(b.position)));
        params.add(new RadioApi.QueryParam("bitrate", Integer.toString(b.bitrate)));
        params.add(new RadioApi.QueryParam(RadioApi.QUERY_TYPE, Integer.toString(b.playerType)));
        params.add(new RadioApi.QueryParam("buffered", Integer.toString(b.bufferedPercent)));
        // Null means no code is sent; a code of 0 is still sent as "0".
        if (b.stopCode != null) {
            params.add(new RadioApi.QueryParam("code", b.stopCode.toString()));
        }
    }

    public static class Builder {
        private long stationId;
        private String stationName;
        private long userPlayTime;
        private long position;
        private int bitrate;
        private int playerType;
        private int bufferedPercent;
        private Integer stopCode;

        public Builder setStationId(long stationId) {
            this.stationId = stationId;
            return this;
        }

        public Builder setStationName(@Nullable String stationName) {
            this.stationName = stationName;
            return this;
        }

        public Builder setUserPlayTime(long seconds) {
            this.userPlayTime = seconds;
            return this;
        }

        public Builder setPosition(long position) {
            this.position = position;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setPlayerType(int playerType) {
            this.playerType = playerType;
            return this;
        }

        public Builder setBufferedPercent(int bufferedPercent) {
            this.bufferedPercent = bufferedPercent;
            return this;
        }

        public Builder setStopCode(@Nullable Integer stopCode) {
            this.stopCode = stopCode;
            return this;
        }

        public StationStopRequest build() {
            return new StationStopRequest(this);
        }
    }
}
