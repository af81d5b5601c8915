/*
 * ViewHolder for ad rows in the explore list; it reuses SearchAdHolder with both of its boolean
 * options fixed to true.
 */
package explore;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads3.AdViewCache;
import app.search.holder.SearchAdHolder;

public class ListAdViewHolder extends SearchAdHolder {

    public ListAdViewHolder(
        @NonNull View itemView,
        @NonNull AdViewCache nativeAdCache,
        AdClickCallback adClickCallback,
        @Nullable AdResultCallback resultCallback
    ) {
        // The two flags are fixed here, so callers can pass only the view, cache and callbacks.
        super(itemView, nativeAdCache, true, adClickCallback, resultCallback, true);
    }
}
