package com.hv.galsarel.proto.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2

/**
 * Scrolls to [item] over [duration] ms by a fake drag. In a right-to-left layout ViewPager2 turns
 * the drag round, so the offsets are given the other sign there.
 */
fun ViewPager2.setCurrentItemWithDuration(item: Int, duration: Long, isRtl: Boolean) {
    val distance = width * (item - currentItem)
    var dragged = 0
    val animator = ValueAnimator.ofInt(0, distance)
    animator.addUpdateListener { a ->
        val value = a.animatedValue as Int
        val delta = (value - dragged).toFloat()
        if (isFakeDragging) fakeDragBy(if (isRtl) delta else -delta)
        dragged = value
    }
    animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            beginFakeDrag()
        }

        override fun onAnimationEnd(animation: Animator) {
            if (isFakeDragging) endFakeDrag()
        }
    })
    animator.interpolator = AccelerateDecelerateInterpolator()
    animator.duration = duration
    animator.start()
}
