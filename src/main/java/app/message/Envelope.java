/*
 * Immutable holder for one AdBanner payload; the constructor is package-private, so other code
 * goes through builder(). getPayload carries ProtoField tag 1, and toByteArray passes the whole
 * object to k0_2.a.
 */
package app.message;

import com.google.firebase.messaging.k0_2;

import encoders.ProtoField;

public final class Envelope {

    private final AdBanner payload;

    Envelope(AdBanner payload) {
        this.payload = payload;
    }

    @ProtoField(tag = 1)
    public AdBanner getPayload() {
        return payload;
    }

    public byte[] toByteArray() {
        return k0_2.a(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    private static final Envelope DEFAULT = new Builder().build();

    public static final class Builder {

        /**
         * An unset payload stays null, so building without setPayload gives an Envelope whose
         * getPayload returns null.
         */
        private AdBanner payload = null;

        Builder() {
        }

        public Builder setPayload(final AdBanner payload) {
            this.payload = payload;
            return this;
        }

        public Envelope build() {
            return new Envelope(payload);
        }
    }

}
