package com.oh.app.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.oh.app.common.R

class ThreeStateView(context: Context, attributeSet: AttributeSet?) : AppCompatImageView(context, attributeSet) {

    private var whiteUnchecked = false

    /**
     * The initializer skips the setter, so init sets the first icon itself.
     */
    var state: Int = STATE_NORMAL
        set(value) {
            field = value
            when (value) {
                STATE_SELECTED -> setImageResource(R.drawable.svg_check_box_selected)
                STATE_SEMI_SELECTED -> setImageResource(R.drawable.svg_check_box_middle)
                else -> setImageResource(if (whiteUnchecked) R.drawable.svg_check_box_unselected_white else R.drawable.svg_check_box_unselected)
            }
        }

    init {
        // whiteUnchecked is read before the first icon is set, so the white unselected icon shows
        // from the start.
        context.obtainStyledAttributes(attributeSet, R.styleable.ThreeStateView).apply {
            whiteUnchecked = getBoolean(R.styleable.ThreeStateView_is_white_unchecked, false)
            recycle()
        }
        state = STATE_NORMAL
    }

    companion object {
        const val STATE_NORMAL = 1
        const val STATE_SELECTED = 0
        const val STATE_SEMI_SELECTED = 2
    }
}
