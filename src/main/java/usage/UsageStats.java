/*
 * Builder collects the fields, and build hands the builder to the private constructor, which
 * copies them. send turns them into one "Usage" event dispatched through Logger. Type and category
 * are sent as decimal strings, so a type of 3 becomes "3".
 */
package usage;

import android.content.Context;

import analytics.AnalyticsEvent;

/**
 * One usage record (type, category, label), sent as an analytics event.
 */
public class UsageStats {
    private final int type;
    private final int category;
    private final String label;

    /**
     * Fields left unset on the builder arrive here as 0 for type and category and null for label.
     */
    private UsageStats(Builder b) {
        type = b.type;
        category = b.category;
        label = b.label;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void send(Context context) {
        AnalyticsEvent event = new AnalyticsEvent("Usage");
        event.putProperty("Type", String.valueOf(type));
        event.putProperty("Category", String.valueOf(category));
        // A null label leaves the "Label" property out of the event altogether rather than sending
        // an empty value.
        if (label != null) {
            event.putProperty("Label", label);
        }
        app.log.Logger.dispatchMessage(event);
    }

    public static class Builder {
        private int type;
        private int category;
        private String label;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setCategory(int category) {
            this.category = category;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public UsageStats build() {
            return new UsageStats(this);
        }
    }
}
