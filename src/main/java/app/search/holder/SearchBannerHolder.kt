/*
 * Binds a CarouselBlock to a row holding an AutoImageSlider sized from the block's dp dimensions.
 * bind works out the usable width: the screen width, minus side_margins on both sides on tablets.
 * It shrinks an oversized width to fit inside 16dp gutters and scales the height by the same
 * factor, then caps the height with AspectRatios.limitToHeight. Margins come next, from the item's
 * padding and from top and bottom values resolved with a default that depends on the row index.
 * The row's own height is then fixed to match, and the slider is attached to the lifecycle owner
 * and given the data, the shared Picasso instance and the listener.
 */
package app.search.holder

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import app.holders.BaseViewHolder
import app.ads3.ListEventListener
import app.cover.VariousHelper
import app.feed.items.CarouselBlock
import app.image.ImageLoader
import app.math.MathHelper
import app.size.AspectRatios
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.views.AutoImageSlider
import com.squareup.picasso.Picasso
import util.log.LogHelper

class SearchBannerHolder(itemView: View, private val listener: ListEventListener?, private val owner: LifecycleOwner) : BaseViewHolder(itemView) {
    private val log = LogHelper.create("BannerHolder")
    private val slider: AutoImageSlider = itemView.findViewById<AutoImageSlider>(R.id.bannerSlider)!!
    /**
     * Obtained once per holder, in init, from the ImageLoader of the application context.
     */
    private val picasso: Picasso
    private var data: CarouselBlock? = null

    init {
        val context = itemView.context.applicationContext
        picasso = ImageLoader.get(context).picasso()
    }

    fun bind(data: CarouselBlock, holderIndex: Int) {
        this.data = data

        val density = itemView.getResources().getDisplayMetrics().density
        var screenWidth = itemView.getResources().getDisplayMetrics().widthPixels
        val screenHeight = itemView.getResources().getDisplayMetrics().heightPixels
        val sideMargin = MathHelper.roundToInt(16 * density)
        // On tablets the width used for both the fit check and the start margin decision excludes
        // side_margins on each side.
        if (VariousHelper.isTablet(itemView.context)) {
            screenWidth = itemView.context.getResources().getDisplayMetrics().widthPixels -
                    itemView.context.getResources().getDimensionPixelSize(R.dimen.side_margins) * 2
        }

        var width = ViewGroup.LayoutParams.MATCH_PARENT
        var height = ViewGroup.LayoutParams.WRAP_CONTENT
        if (data.hasDimensions()) {
            // With no usable width, width stays MATCH_PARENT and only the height is taken
            // from the item, passed through limitToHeight with the screen height.
            if (data.dimensions.width == null || data.dimensions.width.toInt() == 0) {
                if (data.dimensions.height != null && data.dimensions.height.toInt() != 0) {
                    height = MathHelper.roundToInt(AspectRatios.limitToHeight(screenHeight, data.dimensions.height * density))
                }
            } else {
                var adjustedWidth = data.dimensions.width * density
                var scaleDown = 1f
                val screenCollectionWidth = screenWidth.toFloat() - sideMargin * 2 // left and right padding 16dp each.
                // Example: screenWidth 1080, density 3, width 400dp gives 1200px, which exceeds
                // 1080-96=984. So scaleDown is 984/1200=0.82, width becomes 984, and a 200dp
                // height becomes 492 before limitToHeight.
                if (adjustedWidth > screenCollectionWidth) {
                    scaleDown = screenCollectionWidth / adjustedWidth
                    adjustedWidth = screenCollectionWidth
                }

                width = MathHelper.roundToInt(adjustedWidth)
                if (data.dimensions.height != null && data.dimensions.height.toInt() != 0) {
                    height = MathHelper.roundToInt(
                            AspectRatios.limitToHeight(screenHeight, data.dimensions.height * density * scaleDown))
                }
            }
        }

        val p = RelativeLayout.LayoutParams(width, height)
        // A start margin is added only for a fixed width that leaves room for both gutters. For
        // example, with screenWidth 1080 and sideMargin 48, a width of 984 gives 984+96=1080,
        // which is not less than 1080, so the margin is 0. A width of 600 gets 48.
        if (width != ViewGroup.LayoutParams.MATCH_PARENT && width != screenWidth && width + sideMargin * 2 < screenWidth) {
            p.marginStart = sideMargin
        } else {
            p.marginStart = 0
        }
        if (data.padding != null) {
            // Padding values are whole dp, scaled here. The left padding replaces the start
            // margin computed above.
            if (data.padding.right != null) {
                // The dp value is truncated to a whole number before scaling, and the product is
                // truncated, not rounded: 8dp at density 2.75 gives 22.
                p.marginEnd = (density * data.padding.right.toInt()).toInt()
            }

            if (data.padding.left != null) {
                p.marginStart = (density * data.padding.left.toInt()).toInt()
            }
        }

        // The first holder index passes a default of 0 and every other row passes 19; resolveTopDp
        // and resolveBottomDp receive that default together with the context.
        p.topMargin = data.resolveTopDp(if (holderIndex != 0) 19 else 0, itemView.context)
        p.bottomMargin = data.resolveBottomDp(if (holderIndex != 0) 19 else 0, itemView.context)

        // The margins are counted inside the row height, so a fixed-height row includes its
        // spacing. A WRAP_CONTENT height leaves the row wrapping instead.
        val viewHeight = p.topMargin + height + p.bottomMargin
        itemView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                if (height != ViewGroup.LayoutParams.WRAP_CONTENT) viewHeight else ViewGroup.LayoutParams.WRAP_CONTENT))

        slider.setLayoutParams(p)
        // Called on every bind, before setData, with the owner given at creation.
        slider.bindLifecycle(owner)
        slider.setData(data, picasso, listener)
    }

    companion object {

        fun create(parent: ViewGroup, listener: ListEventListener?, owner: LifecycleOwner): SearchBannerHolder {
            return SearchBannerHolder(BaseViewHolder.createView(parent, R.layout.layout_search_banner), listener, owner)
        }
    }


}
