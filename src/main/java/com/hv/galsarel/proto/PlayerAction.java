/*
 * Describes one player request: an action code, an optional Station, the source string and a sleep
 * timer. Instances are immutable and built through Builder, usually started by create(realSource).
 * setStation also forces ACTION_PLAY, so the order of Builder calls decides the final action.
 */
package com.hv.galsarel.proto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.Station;

public class PlayerAction {

    public static final int ACTION_PLAY = 1;
    public static final int ACTION_NEXT = 2;
    public static final int ACTION_PREV = 3;
    public static final int ACTION_RANDOM = 4;
    public static final int ACTION_SLEEP_TIMER = 5;

    private final Station station;
    private final int action;
    private final String realSource;
    private final int sleepTimer;

    /**
     * Used when no positive sleep timer was set, so getSleepTimer reports 0.
     */
    private PlayerAction(@Nullable Station station, int action, String realSource) {
        this.station = station;
        this.action = action;
        this.realSource = realSource;
        this.sleepTimer = 0;
    }

    private PlayerAction(@Nullable Station station, int action, String realSource, int sleepTimer) {
        this.station = station;
        this.action = action;
        this.realSource = realSource;
        this.sleepTimer = sleepTimer;
    }

    public static Builder create(@NonNull String realSource) {
        return new Builder().setRealSource(realSource);
    }

    public int getAction() {
        return action;
    }

    @NonNull
    public String getRealSource() {
        return realSource;
    }

    public int getSleepTimer() {
        return sleepTimer;
    }

    public @Nullable
    Station getStation() {
        return station;
    }

    @NonNull
    @Override
    public String toString() {
        // Any code outside the five constants prints as "Unknown (n)", including the default 0
        // from a Builder whose action was never set. The sleep timer is not included.
        String sAction = "Unknown (" + action + ")";
        switch (action) {
            case ACTION_PLAY:
                sAction = "ACTION_PLAY";
                break;
            case ACTION_NEXT:
                sAction = "ACTION_NEXT";
                break;
            case ACTION_PREV:
                sAction = "ACTION_PREV";
                break;
            case ACTION_RANDOM:
                sAction = "ACTION_RANDOM";
                break;
            case ACTION_SLEEP_TIMER:
                sAction = "ACTION_SLEEP_TIMER";
                break;
        }
        return "{" +
                "action=" + sAction +
                ", station=" + station +
                ", realSource=" + realSource +
                '}';
    }

    public static class Builder {

        private String realSource;
        private Station station;
        /**
         * Starts at 0, which matches none of the ACTION_ constants.
         */
        private int action;
        private int sleepTimer;

        public Builder setAction(int action) {
            this.action = action;
            return this;
        }

        public PlayerAction build() {
            // Only a positive timer is kept. For example, setSleepTimer(-30) or setSleepTimer(0)
            // builds an action whose getSleepTimer returns 0.
            if (sleepTimer > 0) {
                return new PlayerAction(station, action, realSource, sleepTimer);
            } else {
                return new PlayerAction(station, action, realSource);
            }
        }

        public Builder setRealSource(@NonNull String realSource) {
            this.realSource = realSource;
            return this;
        }

        public Builder setSleepTimer(int timeInSeconds) {
            this.sleepTimer = timeInSeconds;
            return this;
        }

        public Builder setStation(Station station) {
            this.station = station;
            // Overrides any earlier setAction call; call setAction after setStation to get a
            // different action with a station attached.
            this.action = ACTION_PLAY;
            return this;
        }
    }

}
