// A stand-in for Didomi's CurrentUserStatus (io.didomi.sdk:android), which can't be had here: no
// regulation applies and no purpose or vendor has a status.
package io.didomi.sdk.models;

import java.util.Collections;
import java.util.Map;

import io.didomi.sdk.Regulation;

public class CurrentUserStatus {

    public Map<String, PurposeStatus> getPurposes() {
        return Collections.emptyMap();
    }

    public Map<String, VendorStatus> getVendors() {
        return Collections.emptyMap();
    }

    public Regulation getRegulation() {
        return Regulation.NONE;
    }

    public static class PurposeStatus {
        private final boolean enabled;

        public PurposeStatus(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    public static class VendorStatus {
        private final boolean enabled;

        public VendorStatus(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
