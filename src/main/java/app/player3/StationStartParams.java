/*
 * Carries the parameters of a station start request, assembled through the nested Builder, and
 * turns them into an Intent aimed at PlayerService. The Builder stamps the creation time and sets
 * fields one by one. toIntent maps the action code to an intent action and takes the station URI
 * from uri, stationId or the station object, in that order. Action codes 0 to 7 have names for
 * logging, but only codes 1, 2 and 3 get their own intent action.
 */
package app.player3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.Station;
import com.hv.galsarel.services.PlayerService;

/**
 * Fields are set only through the Builder, and build returns this same instance, so later Builder
 * calls still change an object already built.
 */
public class StationStartParams {

    private String stationId;
    private Station station;
    /**
     * Creation time in epoch milliseconds, stamped by the Builder.
     */
    private long time;
    private long sleepTimer;
    private long duration;
    private String source;
    private int action;
    private String searchQuery;
    private String uri;
    private boolean afterInterstitial;
    private long offset;

    /**
     * Defaults are action 0 (PLAY) and not after an interstitial.
     */
    private StationStartParams() {
        afterInterstitial = false;
        action = 0;
    }

    /**
     * Used by toString; unknown codes keep their number, so 9 gives Unknown (9).
     */
    private String getActionName() {
        switch (action) {
            case 0: return "PLAY";
            case 1: return "PLAY_LAST";
            case 2: return "PLAY_PREV";
            case 3: return "PLAY_NEXT";
            case 4: return "PLAY_RANDOM";
            case 5: return "SEARCH";
            case 6: return "PLAY_CAST";
            case 7: return "PLAY_STOP_TOGGLE";
            default: return "Unknown (" + action + ")";
        }
    }

    /**
     * Only the action, source, a station URI and a positive duration go into the intent. A
     * duration of 0 or less is left out, as are the time, sleep timer, search query, offset and
     * interstitial flag.
     */
    @NonNull
    public Intent toIntent(Context context) {
        Intent intent = new Intent();

        intent.setAction(getIntentAction());
        intent.putExtra(PlayerService.EXTRA_SOURCE, getSource());

        // uri wins over stationId, which wins over the station object's uri; when none is set the
        // intent carries no station URI.
        if (getUri() != null) {
            intent.putExtra(PlayerService.EXTRA_STATION_URI, getUri());
        } else if (stationId != null) {
            intent.putExtra(PlayerService.EXTRA_STATION_URI, stationId);
        } else if (station != null && station.uri != null) {
            intent.putExtra(PlayerService.EXTRA_STATION_URI, station.uri);
        }
        if (duration > 0) {
            intent.putExtra(PlayerService.EXTRA_DURATION, duration);
        }

        intent.setComponent(new ComponentName(context, PlayerService.class));

        return intent;
    }

    public int getAction() {
        return action;
    }

    public long getDuration() {
        return duration;
    }

    @Nullable
    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Codes 1 to 3 map to last, previous and next. Every other code, including SEARCH and the rest
     * of 4 to 7, falls back to the plain play action.
     */
    @NonNull
    public String getIntentAction() {
        switch (action) {
            case 3: return "com.hv.galsarel.action.PLAY_NEXT";
            case 2: return "com.hv.galsarel.action.PLAY_PREV";
            case 1: return "com.hv.galsarel.action.PLAY_LAST";
            default: return "com.hv.galsarel.action.PLAY";
        }
    }

    public long getOffset() {
        return offset;
    }

    public long getSleepTimer() {
        return sleepTimer;
    }

    @NonNull
    public String getSource() {
        return source;
    }

    /**
     * When no station was set, builds a placeholder Station holding only a URI, preferring uri
     * over stationId. The placeholder is cached in the field so later calls return the same
     * object. Returns null when all three are unset.
     */
    public Station getStation() {
        if (station == null && uri != null) {
            station = new Station();
            station.uri = uri;
        }
        if (station == null && stationId != null) {
            station = new Station();
            station.uri = stationId;
        }
        return station;
    }

    public long getTime() {
        return time;
    }

    @NonNull
    @Override
    public String toString() {
        return "StationStartParams{" +
                "stationId='" + stationId + '\'' +
                ", station=" + station +
                ", time=" + time +
                ", sleepTimer=" + sleepTimer +
                ", duration=" + duration +
                ", source='" + source + '\'' +
                ", action=" + getActionName() +
                ", searchQuery=" + searchQuery +
                ", uri=" + uri +
                ", afterInterstitial=" + afterInterstitial +
                '}';
    }

    @Nullable
    public String getUri() {
        return uri;
    }

    public boolean isAfterInterstitial() {
        return afterInterstitial;
    }

    /**
     * Each setter changes the one params object and returns the builder for chaining.
     */
    public static class Builder {
        private final StationStartParams params;

        public Builder() {
            params = new StationStartParams();
            // The time is stamped when the builder is created, not when build is called.
            params.time = System.currentTimeMillis();
        }

        public Builder setAction(int action) {
            params.action = action;
            return this;
        }

        public Builder setAfterInterstitial(boolean afterInterstitial) {
            params.afterInterstitial = afterInterstitial;
            return this;
        }

        public StationStartParams build() {
            return params;
        }

        public Builder setDuration(long duration) {
            params.duration = duration;
            return this;
        }

        public Builder setSearchQuery(@NonNull String searchQuery) {
            params.searchQuery = searchQuery;
            return this;
        }

        public Builder setSleepTimer(long sleepTimer) {
            params.sleepTimer = sleepTimer;
            return this;
        }

        public Builder setSource(@NonNull String source) {
            params.source = source;
            return this;
        }

        public Builder setStation(@NonNull Station station) {
            params.station = station;
            return this;
        }

        public Builder setStationId(@NonNull String stationId) {
            params.stationId = stationId;
            return this;
        }

        public Builder setUri(@NonNull String uri) {
            params.uri = uri;
            return this;
        }
    }

}
