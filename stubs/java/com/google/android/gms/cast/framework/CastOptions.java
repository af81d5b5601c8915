/*
 * Stand-in for Google Cast (play-services-cast / cast-framework), which no registry here serves.
 * Only the members the app calls. The "device" is kept in memory: a session is connected through
 * SessionManager.startSession, and the receiver takes loads, play, pause and stop as state changes
 * that its callbacks report. Nothing is sent over a network.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private String receiverApplicationId;
    private CastMediaOptions castMediaOptions;

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }

    public static class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String id) {
            options.receiverApplicationId = id;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions mediaOptions) {
            options.castMediaOptions = mediaOptions;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
