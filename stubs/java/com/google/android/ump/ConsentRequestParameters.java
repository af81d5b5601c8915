// A stand-in for UMP's ConsentRequestParameters (com.google.android.ump:user-messaging-platform),
// which can't be had here.
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
