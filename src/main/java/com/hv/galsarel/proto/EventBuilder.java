/*
 * Keeps the event name given at construction; addParam hands back the same builder so calls can be
 * chained.
 */
package com.hv.galsarel.proto;

import androidx.annotation.NonNull;

public class EventBuilder {

    private String eventName;

    public EventBuilder(@NonNull String eventName) {
        this.eventName = eventName;
    }

    public EventBuilder addParam(@NonNull String param, boolean value) {
        return this;
    }

}
