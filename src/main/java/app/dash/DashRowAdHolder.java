/*
 * Recycler row that hands ad display to a shared AdCache, using its own root view as the
 * container; the bottom divider is made visible once at creation.
 */
package app.dash;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import util.log.LogHelper;

public class DashRowAdHolder extends RecyclerView.ViewHolder {

    private final AdCache adCache;
    private final LogHelper.TagBuilder logger = LogHelper.create("DashRowAdViewHolder");

    public DashRowAdHolder(@NonNull View itemView, @NonNull AdCache adCache) {
        super(itemView);
        this.adCache = adCache;
        itemView.findViewById(R.id.lineBottom).setVisibility(View.VISIBLE);
    }

    /**
     * The returned view is not needed here because AdCache has already added it to itemView.
     */
    public void bindAd(int adMode, int id) {
        adCache.getAdView(adMode, id, (ViewGroup) itemView);
    }

}
