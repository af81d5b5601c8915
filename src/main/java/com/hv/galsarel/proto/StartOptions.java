package com.hv.galsarel.proto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import api.RadioApi;

/**
 * How a station start was asked for: the source tag recorded with the play, when it started, and
 * whether a user asked for it (a start nobody asked for runs silently: no prompts, no wake lock).
 */
public class StartOptions implements StationRequestExtras {
    @Nullable
    private String sourceTag;
    private long startTime;
    private boolean userInitiated = true;

    private StartOptions() {
    }

    @Nullable
    public String getSourceTag() {
        return sourceTag;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isSilent() {
        return !userInitiated;
    }

    @Override
    public void addQueryParams(List<RadioApi.QueryParam> params) {
        if (sourceTag != null) {
            params.add(new RadioApi.QueryParam(RadioApi.QUERY_SOURCE, sourceTag));
        }
    }

    public static class Builder {
        private final StartOptions options = new StartOptions();

        public Builder source(@Nullable String source) {
            options.sourceTag = source;
            return this;
        }

        public Builder startTime(long startTime) {
            options.startTime = startTime;
            return this;
        }

        public Builder userInitiated(boolean userInitiated) {
            options.userInitiated = userInitiated;
            return this;
        }

        @NonNull
        public StartOptions build() {
            return options;
        }
    }
}
