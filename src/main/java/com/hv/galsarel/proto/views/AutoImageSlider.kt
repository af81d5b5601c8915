/*
 * Shows carousel images in a horizontal ViewPager2 that advances on its own on a timer. setData
 * reads the block's settings and, when looping, pads the list with a copy of the last item in
 * front and the first item behind. It then installs a fresh adapter and restarts the timer. A
 * page-change callback moves from those padded copies to the matching real pages once scrolling
 * settles. The timer stops on touch down, window detach and lifecycle stop, and restarts on touch
 * up or cancel, attach and start; lifecycle events arrive only after bindLifecycle.
 */
package com.hv.galsarel.proto.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ads3.ListEventListener
import app.cover.StringUtils
import app.feed.items.CarouselBlock
import app.feed.items.CarouselBlock.CarouselItem
import app.link.AppUriHandler
import api.RadioApi
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.PeriodicRunner
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import util.log.LogHelper

class AutoImageSlider(
        context: Context,
        attrs: AttributeSet?
): FrameLayout(context, attrs), DefaultLifecycleObserver {

    private var pager: ViewPager2? = null
    private var autoScrollDelay = 0
    private var smoothScrollDuration: Long? = null
    private var loopEnabled = false
    private val logger = LogHelper.create("AutoImageSlider")
    private val items = arrayListOf<CarouselItem>()
    private val autoScrollTimer = PeriodicRunner()

    init {
        initPager(context)
    }

    private fun initPager(context: Context) {
        pager = ViewPager2(context).apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            offscreenPageLimit = 2
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Nothing happens until the pager is idle, so a swipe or animated scroll in
                    // progress is never cut short by the jump.
                    if (state != ViewPager2.SCROLL_STATE_IDLE || !loopEnabled) return

                    val itemCount = items.size
                    if (itemCount <= 1) return

                    // Jump from the duplicated edge pages back to the real ones
                    val currentItem = currentItem
                    // With real pages A,B,C the list is C,A,B,C,A (5 items): settling on index 4
                    // (the copy of A) jumps to 1, and settling on 0 (the copy of C) jumps to 3.
                    if (currentItem == itemCount - 1) {
                        setCurrentItem(1, false)
                    } else if (currentItem == 0) {
                        setCurrentItem(itemCount - 2, false)
                    }
                }
            })
        }
        addView(pager)
    }

    /**
     * Moves one page forward. Past the last index it wraps to 0 when loop is true and otherwise
     * does nothing. The timer passes true and the adapter's fallback action passes false. A
     * positive duration uses the custom-duration scroll with the layout direction; otherwise it
     * uses the pager's default smooth scroll.
     */
    private fun advancePage(loop: Boolean) {
        val p = pager ?: return
        val nextItem = p.currentItem + 1
        val adapter = p.adapter
        val safeNextItem = if (adapter != null && nextItem >= adapter.itemCount) {
            if (loop) 0 else -1
        } else {
            nextItem
        }
        if (safeNextItem <= -1) return

        val duration = smoothScrollDuration ?: 0L
        if (duration > 0) {
            p.setCurrentItemWithDuration(safeNextItem, duration, isRtl())
        } else {
            p.setCurrentItem(safeNextItem, true)
        }
    }

    private fun isRtl(): Boolean {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
    }

    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun setData(data: CarouselBlock, picasso: Picasso, itemClickListener: ListEventListener?) {
        // A missing or zero autoScroll leaves the delay at 0, which makes restartAutoScroll do
        // nothing.
        autoScrollDelay = data.autoScroll?.toInt() ?: 0
        loopEnabled = (data.infinite ?: 0) != 0
        smoothScrollDuration = data.autoScrollSpeed

        // A scroll speed at least as long as the delay is cut to the delay minus 500: delay 3000
        // and speed 4000 give 2500. If the delay is 500 or less, the result is not positive, so
        // advancePage uses the default scroll.
        data.autoScrollSpeed?.let { speed ->
            if (speed > 0 && speed >= autoScrollDelay) {
                smoothScrollDuration = (autoScrollDelay - 500).toLong()
            }
        }

        items.clear()
        // Padding happens only for more than one item with looping on; a single item or looping
        // off keeps the list as given.
        if (data.items.count() > 1 && loopEnabled) {
            items.addAll(data.items.takeLast(1) + data.items + data.items.take(1))
        } else {
            items.addAll(data.items)
        }

        pager?.let {
            it.adapter = null
            it.adapter = ImageSliderAdapter(items, picasso, itemClickListener) {
                advancePage(false)
            }

            // Starts on index 1, the first real item, so the padded copy at index 0 can be reached
            // by swiping back.
            if (data.items.count() > 1 && loopEnabled) {
                try {
                    it.setCurrentItem(1, false)
                } catch (e: Exception) {
                }
            }
        }

        // Stopping first means that when the new data disables auto-scroll or has one page, no
        // timer from the old data keeps running.
        autoScrollTimer.stop()
        restartAutoScroll()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    private fun restartAutoScroll() {
        // Schedules advancePage(true) only when a positive delay is set and the adapter holds more
        // than one page.
        if (autoScrollDelay <= 0) return
        val p = pager ?: return
        val adapter = p.adapter ?: return
        val itemCount = adapter.itemCount
        if (itemCount <= 1) return
        autoScrollTimer.schedule(autoScrollDelay) {
            advancePage(true)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        autoScrollTimer.stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartAutoScroll()
    }

    /**
     * Pauses auto-scroll while a finger is down so the page doesn't move under the user. The event
     * is always passed on to the pager unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                autoScrollTimer.stop()
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                restartAutoScroll()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        restartAutoScroll()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        autoScrollTimer.stop()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    /**
     * Copies the list into its own pages, so clearing the slider's list in setData doesn't change
     * what this adapter shows before it is replaced.
     */
    private class ImageSliderAdapter(
        items: ArrayList<CarouselItem>,
        private val picasso: Picasso,
        private val clickListener: ListEventListener? = null,
        private val fallbackAction: Runnable?
    ): RecyclerView.Adapter<BannerViewHolder>() {

        private val pages = ArrayList<CarouselItem>()

        init {
            pages.addAll(items)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_search_banner_page, parent, false)
            return BannerViewHolder(v, clickListener, fallbackAction)
        }

        override fun getItemCount() = pages.size

        /**
         * The padded edge copies are the same objects as the real first and last items, so they
         * get the same ids.
         */
        override fun getItemId(position: Int) = pages[position].hashCode().toLong()

        override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
            holder.bind(pages[position], picasso)
        }
    }

    private class BannerViewHolder(
            itemView: View,
            private val itemClickListener: ListEventListener? = null,
            private val fallbackAction: Runnable?
            ): RecyclerView.ViewHolder(itemView) {

        private val bannerImage = itemView.findViewById<ExploreBannerImageView>(R.id.banner)
        private val placeholder = itemView.findViewById<AdPlaceholder>(R.id.placeholder)
        private val clickArea = itemView.findViewById<View>(R.id.bannerClick)
        private var page: CarouselItem? = null

        init {
            // The page is read when the click happens, so it always refers to the latest bind. A
            // next-page link advances the slider without wrapping; any other link goes to the
            // listener and logs the click.
            clickArea.setOnClickListener {
                if (AppUriHandler.isBannerNextPage(page?.next?.url)) {
                    fallbackAction?.run()
                } else {
                    itemClickListener?.onData(page?.next)
                    page?.logging?.let { logging ->
                        RadioApi.with(it.context).sendExploreBannerClickAsync(logging.logId)
                    }
                }
            }
        }

        fun bind(page: CarouselItem, picasso: Picasso) {
            this.page = page

            if (TextUtils.isEmpty(page.target)) {
                placeholder.setDefaultText()
            } else {
                placeholder.setText(page.target)
            }
            placeholder.visibility = View.VISIBLE

            // "2" gives CENTER_CROP and "3" gives FIT_XY; a missing scale, 1, or any other value
            // gives FIT_CENTER, since 1 is the parse default.
            val scaleVal = page.scale?.let { StringUtils.parseIntOrDefault(it, 1) } ?: 1
            val scaleType = when(scaleVal) {
                1 -> ImageView.ScaleType.FIT_CENTER
                2 -> ImageView.ScaleType.CENTER_CROP
                3 -> ImageView.ScaleType.FIT_XY
                else -> ImageView.ScaleType.FIT_CENTER
            }

            // A recycled holder may still show the previous image or have a request pending for
            // it. Clearing the image and cancelling keeps an older load from landing in this view.
            bannerImage.setSpecialSize(0, 0)
            bannerImage.setImageBitmap(null)
            bannerImage.scaleType = scaleType
            picasso.cancelRequest(bannerImage)

            picasso.load(page.imageUrl)
                    .priority(Picasso.Priority.HIGH)
                    .into(bannerImage, object : Callback {
                        // The placeholder is hidden only after a successful load and stays visible
                        // when loading fails.
                        override fun onSuccess() {
                            placeholder.visibility = View.GONE
                        }

                        override fun onError(e: Exception?) {
                            placeholder.visibility = View.VISIBLE
                        }
                    })

            // Screen readers get the target text, or "Banner" when it is empty.
            clickArea.contentDescription = with(page.target) {
                if (TextUtils.isEmpty(this)) "Banner" else this
            }
        }
    }
}
