package com.hv.galsarel.proto;

import androidx.annotation.Nullable;

import java.util.List;

import api.RadioApi;

/**
 * How one station start was asked for: its source tag, start time and whether the user asked for
 * it. A start the user did not ask for (an alarm, a reminder) is silent: no review or popup.
 */
public class StartOptions implements StationRequestExtras {

    @Nullable
    private String source;
    private long startTime;
    private boolean userInitiated = true;

    @Nullable
    public String getSourceTag() {
        return source;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isSilent() {
        return !userInitiated;
    }

    @Override
    public void addQueryParams(List<RadioApi.QueryParam> params) {
        if (source != null) {
            params.add(new RadioApi.QueryParam("source", source));
        }
    }

    public static class Builder {
        private final StartOptions options = new StartOptions();

        public Builder source(@Nullable String source) {
            options.source = source;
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

        public StartOptions build() {
            return options;
        }
    }
}
