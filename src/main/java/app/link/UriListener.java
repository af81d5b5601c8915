/*
 * Receives a primary and a secondary nullable string through abstract setters.
 */
package app.link;

import org.jetbrains.annotations.Nullable;

public abstract class UriListener {

    public abstract void setPrimary(@Nullable String v);

    public abstract void setSecondary(@Nullable String v);
}
