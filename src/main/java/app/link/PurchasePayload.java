/*
 * Exposes a single payload string that may be null.
 */
package app.link;

import org.jetbrains.annotations.Nullable;

public interface PurchasePayload {
    @Nullable
    String getPayload();
}
