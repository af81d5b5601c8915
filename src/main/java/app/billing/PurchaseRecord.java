/*
 * Holds one purchase's original JSON (kept in the field isValid) and its signature, tagged with
 * the source and timestamp of the request that produced it.
 */
package app.billing;

import androidx.annotation.NonNull;

public class PurchaseRecord {
    public String source;
    public long timestamp;
    public String signature;
    public String isValid;

    public PurchaseRecord(@NonNull String source, long timestamp) {
        this.source = source;
        this.timestamp = timestamp;
    }

    /**
     * True only when both the JSON and the signature are filled in; a newly constructed record has
     * neither.
     */
    public boolean hasPurchaseData (){
        return (isValid != null && signature != null);
    }

    @Override
    @NonNull
    public String toString() {
        return "{pd=" + isValid + ", sig=" + signature + ", src=" + source + ", timestamp="+timestamp+"}";
    }
}
