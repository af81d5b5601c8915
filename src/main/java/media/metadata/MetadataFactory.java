/*
 * Abstract factory whose one method builds track metadata from seconds, an optional station and an
 * optional URI.
 */
package media.metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.storage.Station;

public abstract class MetadataFactory {
    @NotNull
    public abstract TrackMetadata createMetadata(int seconds, @Nullable Station station, @Nullable String uri);
}
