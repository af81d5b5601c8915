/*
 * Builder fields can be set in any order. build copies them into an immutable LoginStats, and send
 * packs them into one "Login Stats" event handed to Logger.dispatchMessage. A builder field left
 * unset gives 0 for status and type and null for method.
 */
package stats;

import android.content.Context;

import analytics.AnalyticsEvent;
import app.log.Logger;

/**
 * "Login Stats": the outcome (status), kind and method of a login, sent to the analytics
 * providers.
 */
public final class LoginStats {

    private final int status;
    private final int type;
    private final String method;

    private LoginStats(int status, int type, String method) {
        this.status = status;
        this.type = type;
        this.method = method;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void send(Context context) {
        // Status and type go in as ints and method as the given string, which may be null if it
        // was never set.
        Logger.dispatchMessage(new AnalyticsEvent("Login Stats")
                .putProperty("Status", status)
                .putProperty("Type", type)
                .putProperty("Method", method));
    }

    public static final class Builder {
        private int status;
        private int type;
        private String method;

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public LoginStats build() {
            return new LoginStats(status, type, method);
        }
    }
}
