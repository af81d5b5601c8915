package app.start;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * How the start ends: whether launch ads were involved, whether an app open ad is to be shown
 * before leaving, and the reason code for the logs.
 */
public class StartResult {

    public final boolean withAds;
    public final boolean showAppOpen;
    @NonNull
    public final String reason;

    public StartResult(boolean withAds, @NonNull String reason) {
        this(withAds, false, reason);
    }

    public StartResult(boolean withAds, boolean showAppOpen, @NonNull String reason) {
        this.withAds = withAds;
        this.showAppOpen = showAppOpen;
        this.reason = reason;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StartResult)) {
            return false;
        }
        StartResult other = (StartResult) o;
        return withAds == other.withAds && showAppOpen == other.showAppOpen && reason.equals(other.reason);
    }

    @Override
    public int hashCode() {
        return Objects.hash(withAds, showAppOpen, reason);
    }
}
