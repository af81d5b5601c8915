/*
 * Binds an ImageItem to a list row that plays a video inside a sized box, with an AdPlaceholder
 * laid over it until the video can show. bind sets the placeholder text first. If the item lacks a
 * width or height, it clears the click listener and stops. Otherwise it turns the item's dp
 * dimensions and padding into one set of pixel layout params, shared by the video box and the
 * placeholder. The player comes from the VideoHolderCache, and its prepared callback hides the
 * placeholder. currentUrl is kept across binds, so the player's source is only reset when the URL
 * changes.
 */
package app.search.holder

import android.media.MediaPlayer
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.holders.BaseViewHolder
import app.ads3.ListEventListener
import app.ads3.VideoHolderCache
import app.feed.items.ImageItem
import app.math.MathHelper
import app.video.VideoPlayerView
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.views.AdPlaceholder
import util.log.LogHelper

class ExploreVideoHolder(itemView: View, private val listener: ListEventListener?, private val factory: VideoHolderCache) : BaseViewHolder(itemView) {
    private val log = LogHelper.create("VideoHolder")
    private val placeholder: AdPlaceholder = itemView.findViewById(R.id.placeholder)!!
    /**
     * Nullable: if the layout has no video_box, its layout params are skipped and null is passed
     * to factory.getOrCreate.
     */
    private val videoBox: ConstraintLayout?
    private var currentUrl: String? = null

    init {
        videoBox = itemView.findViewById<ConstraintLayout?>(R.id.video_box)
    }

    fun bind(data: ImageItem, ignoredPosition: Int) {
        if (TextUtils.isEmpty(data.altText)) {
            placeholder.clearText()
        } else {
            placeholder.setText(data.altText)
        }

        // This return comes before any layout or player work, so a recycled row keeps the sizes
        // and player from its previous bind; only the click listener is cleared.
        if (data.dimensions == null ||
                data.dimensions.width == null ||
                data.dimensions.height == null) {
            itemView.setOnClickListener(null)
            return
        }

        itemView.setOnClickListener { v -> onVideoClick(this@ExploreVideoHolder, data, v) }

        val screenDensity: Float = itemView.context.getResources().getDisplayMetrics().density
        // 50dp unless the item gives its own height
        var parentHeight = MathHelper.roundToInt(50 * screenDensity)

        var width = FrameLayout.LayoutParams.MATCH_PARENT
        if (data.dimensions != null) {
            // A width of zero or less keeps MATCH_PARENT. For example, 320dp at density 2 gives
            // 640px.
            if (data.dimensions.width != null && data.dimensions.width > 0) {
                width = MathHelper.roundToInt(data.dimensions.width * screenDensity)
            }
            if (data.dimensions.height != null && data.dimensions.height > 0) {
                parentHeight = MathHelper.roundToInt(data.dimensions.height * screenDensity)
            }
        }

        // Marks that no positive width was given; this decides whether the right margin falls back
        // to the 16dp side margin or to 0.
        val autoWidth = width == FrameLayout.LayoutParams.MATCH_PARENT
        val sideMargin = MathHelper.roundToInt(16 * screenDensity)
        val p = FrameLayout.LayoutParams(width, parentHeight)
        if (data.padding != null) {
            // A missing left or right padding falls back to the side margin, except that a fixed
            // width gets a right margin of 0, so the box sits against the left gutter. For
            // example, at density 2 a fixed-width item gets left 32px and right 0.
            p.leftMargin = if (data.padding.left != null) data.padding.startPx(screenDensity) else sideMargin
            p.topMargin = data.padding.topPx(screenDensity)
            p.rightMargin = if (data.padding.right != null) data.padding.endPx(screenDensity) else (if (!autoWidth) 0 else sideMargin)
            p.bottomMargin = data.padding.bottomPx(screenDensity)
        } else {
            if (autoWidth) {
                p.leftMargin = sideMargin
                p.rightMargin = sideMargin
            } else {
                p.leftMargin = sideMargin
                p.rightMargin = 0
            }
            p.topMargin = 0
            p.bottomMargin = 0
        }

        videoBox?.setLayoutParams(p)
        // A copy of the same params, so the placeholder covers exactly the area of the video box.
        placeholder.setLayoutParams(FrameLayout.LayoutParams(p))

        val player = factory.getOrCreate(videoBox, data, ignoredPosition)
        if (player != null) {
            player.setOnPreparedListener { mp -> onVideoPrepared(this, mp) }
            player.setSound(false)
            player.setIsLoop(data.isLooping)
            player.setGravity(VideoPlayerView.ScaleType.fitXY)
            // A player that is already ready hides the placeholder at once; otherwise it stays up
            // until onVideoPrepared runs.
            placeholder.visibility = if (player.isReady()) View.GONE else View.VISIBLE
        }

        // This overrides the visibility set above whenever the URL is new, because the new source
        // must be prepared first. A null currentUrl on the first bind forces a load, and
        // currentUrl is updated even when no player was returned.
        if (currentUrl == null || !TextUtils.equals(data.imageUrl, currentUrl)) {
            placeholder.visibility = View.VISIBLE
            player?.setPathOrUrl(data.imageUrl)
            currentUrl = data.imageUrl
        }
    }

    /**
     * Runs when the player reports it is prepared and hides that holder's placeholder.
     */
    private fun onVideoPrepared(holder: ExploreVideoHolder, player: MediaPlayer) {
        holder.placeholder.visibility = View.GONE
    }

    private fun onVideoClick(holder: ExploreVideoHolder, data: ImageItem, v: View?) {
        if (holder.listener != null) {
            // Sends the item's next value, not the item itself.
            holder.listener.onData(data.next)
        }
    }

    companion object {

        /**
         * Inflates item_explore_video, which must contain R.id.placeholder; the non-null assertion
         * on that lookup throws otherwise.
         */
        fun create(parent: ViewGroup, listener: ListEventListener?, factory: VideoHolderCache): ExploreVideoHolder {
            return ExploreVideoHolder(BaseViewHolder.createView(parent, R.layout.item_explore_video),
                    listener, factory)
        }
    }

}
