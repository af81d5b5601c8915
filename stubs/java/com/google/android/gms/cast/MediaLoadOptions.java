/*
 * Stand-in for Google Cast (play-services-cast / cast-framework), which no registry here serves.
 * Only the members the app calls. The "device" is kept in memory: a session is connected through
 * SessionManager.startSession, and the receiver takes loads, play, pause and stop as state changes
 * that its callbacks report. Nothing is sent over a network.
 */
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private boolean autoplay = true;

    public boolean getAutoplay() {
        return autoplay;
    }

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
