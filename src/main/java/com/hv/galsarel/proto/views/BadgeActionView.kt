/*
 * A small, centred, all-caps text view for badge-style actions, sized in dp at construction and
 * coloured from the theme. initView runs from the constructor and calls applyThemeColors, which
 * subclasses may override to change the icon tint and text colour.
 */
package com.hv.galsarel.proto.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import app.theme.ThemeHelper
import com.hv.galsarel.base.R

open class BadgeActionView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        initView(context)
    }

    fun initView(context: Context) {
        gravity = Gravity.CENTER
        // Sizes convert dp to pixels: at density 2.0 the minimum height is 48 px, the side padding
        // 16 px and the icon gap 12 px.
        minHeight = (24f * resources.displayMetrics.density).toInt()

        (8f * resources.displayMetrics.density).toInt().let {
            setPadding(it, 0, it, 0)
        }

        compoundDrawablePadding = (6f * resources.displayMetrics.density).toInt()

        setAllCaps(true)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)

        applyThemeColors()
    }

    @SuppressLint("RestrictedApi")
    open fun applyThemeColors() {
        supportCompoundDrawablesTintList = ColorStateList.valueOf(ThemeHelper.getThemeAttrColor(context, R.attr.theme_primary))
        setTextColor(ThemeHelper.getThemeAttrColor(context, R.attr.theme_text))
    }
}
