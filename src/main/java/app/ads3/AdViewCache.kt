/*
 * Keeps one ad holder per feed position, so a position that comes back into view reuses its ad
 * view instead of building a new one. loadAd() either returns the cached holder or detaches and
 * destroys the old view and stores a freshly created one, and the AdLoadResult it returns says
 * which happened. pauseAll(), resumeAll(), refreshAll() and destroyViews() walk the same map.
 * Every method of the cache itself is synchronized on the instance, so these calls never
 * interleave. release() destroys the views first and then empties the map, which leaves the cache
 * ready to be filled again.
 */
package app.ads3

import ads.template.NativeAdTemplateView
import android.content.Context
import android.view.ViewGroup
import app.feed.items.AdBlock
import com.google.android.gms.ads.AdView
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.ads.AdHolder

class AdViewCache(ctx: Context) {

    private val context: Context = ctx
    /**
     * Keyed by feed position with one holder per position; storing a new holder for a position
     * replaces the old entry.
     */
    private val adViews: LinkedHashMap<Int, AdHolder> = LinkedHashMap()

    @Synchronized
    fun release() {
        // Views are destroyed before the map is cleared, because after clear() the cache can no
        // longer reach them to destroy them.
        destroyViews()
        adViews.clear()
    }

    @Synchronized
    fun destroyViews() {
        for ((_, value) in adViews) {
            val view = value.view

            if (view == null) continue

            if (view is AdView) {
                view.destroy()
            } else if (view is NativeAdTemplateView) {
                view.destroy()
            }
        }
    }

    @Synchronized
    fun loadAd(data: AdBlock, position: Int): AdLoadResult {
        val adLoadResult = AdLoadResult()
        val holder = adViews[position]
        if (holder != null) {
            // The tag stored under source_ad_size is compared as text with the block's shown size,
            // so a view built for one size is rebuilt when the block now asks for another.
            val tagsEquals = holder.view.getTag(R.id.source_ad_size).toString() == data.shownAdSize.toString()
            // Reuse also needs the cached block to equal the new one, and a holder with no block
            // is always rebuilt.
            val blocksNotEquals = holder.block != data || holder.block == null
            if (!tagsEquals || blocksNotEquals) {
                // Recreate ad view
                val adView = holder.view
                val parent = adView.parent
                if (parent != null) {
                    val parentViewGroup = parent as ViewGroup
                    parentViewGroup.removeView(holder.view)
                    // After the cached view is removed, a banner AdView left in the parent's first
                    // child slot is removed as well.
                    if (parentViewGroup.getChildAt(0) is AdView) {
                        parentViewGroup.removeViewAt(0)
                    }
                }

                if (adView is AdView) {
                    adView.destroy()
                } else if (adView is NativeAdTemplateView) {
                    adView.destroy()
                }

                adViews.remove(position)
                // The created flag is true whenever a new view is created and false when the cached
                // holder is returned.
                adLoadResult.setCreated(true)
                adLoadResult.setAdView(AdHolder(data.createView(context), data, position))
                adViews[position] = adLoadResult.getAdView()
            } else {
                // Same size and same block: the cached holder is returned and created stays false.
                adLoadResult.setAdView(holder)
            }
        } else {
            // No holder exists yet for this position, so a new view is always built and cached.
            adLoadResult.setCreated(true)
            adLoadResult.setAdView(AdHolder(data.createView(context), data, position))
            adViews[position] = adLoadResult.getAdView()
        }
        return adLoadResult
    }

    @Synchronized
    fun pauseAll() {
        for ((_, value) in adViews) {
            val view = value.view
            // Only banner AdView instances are paused here; native template views are left as they
            // are, and resumeAll() applies the same filter.
            if (view != null && view is AdView) {
                view.pause()
            }
        }
    }

    @Synchronized
    fun resumeAll() {
        for ((_, value) in adViews) {
            val view = value.view
            if (view != null && view is AdView) {
                view.resume()
            }
        }
    }

    @Synchronized
    fun refreshAll() {
        for ((_, value) in adViews) {
            // Refresh is delegated to each holder, whatever kind of view it carries.
            value.refresh()
        }
    }

    /**
     * Result of loadAd(): the holder to show and whether it was newly built. getAdView() may only
     * be called after setAdView(), because adView is lateinit.
     */
    class AdLoadResult {
        private lateinit var adView: AdHolder
        private var created: Boolean = false

        fun getAdView(): AdHolder {
            return adView
        }

        fun setAdView(adView: AdHolder) {
            this.adView = adView
        }

        fun setCreated(created: Boolean) {
            this.created = created
        }
    }
}
