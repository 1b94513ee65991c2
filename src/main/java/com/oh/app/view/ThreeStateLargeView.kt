/*
 * Shows a three-state check box icon whose drawable follows the state property, and enlarges its
 * measured size and padding so the tap target is bigger than the icon. A click moves selected to
 * normal, and moves normal, semi-selected or any other value to selected. This toggle comes from
 * setOnClickListener, which wraps a caller's listener, or from onMeasure when no caller listener
 * is stored.
 */
package com.oh.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.lorretec.device.DimensionUtils
import com.oh.app.common.R

class ThreeStateLargeView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet?, defStyleAttr: Int = 0
) : AppCompatImageView(context, attributeSet, defStyleAttr) {

    private var clickListener: View.OnClickListener? = null
    /**
     * Any value other than selected or semi-selected shows the unselected icon, but the raw value
     * is still stored.
     */
    var state: Int = STATE_NORMAL
        set(value) {
            field = value
            when (value) {
                STATE_SELECTED -> setImageResource(R.drawable.svg_check_box_selected)
                STATE_SEMI_SELECTED -> setImageResource(R.drawable.svg_check_box_middle)
                else -> setImageResource(R.drawable.svg_check_box_unselected)
            }
        }

    /**
     * The property initializer bypasses the setter, so this call sets the first icon.
     */
    init {
        state = STATE_NORMAL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Enlarge the view by 8dp on every side so the touch area is bigger than the icon. Super
        // already counts the padding set by an earlier pass, so that padding is taken off first.
        setMeasuredDimension(measuredWidth - paddingLeft - paddingRight + DimensionUtils.dpToPx(16), measuredHeight - paddingTop - paddingBottom + DimensionUtils.dpToPx(16))
        // With no XML padding and a 24 px icon, the first pass reports 24 px + 16 dp. Later passes
        // measure 24 px + 16 dp, take that padding off and report the same size again.
        setPadding(DimensionUtils.dpToPx(8), DimensionUtils.dpToPx(8), DimensionUtils.dpToPx(8), DimensionUtils.dpToPx(8))
        if (clickListener == null) {
            // Without an external listener a click only toggles the state
            super.setOnClickListener {
                state = when (state) {
                    STATE_SELECTED -> STATE_NORMAL
                    STATE_SEMI_SELECTED -> STATE_SELECTED
                    STATE_NORMAL -> STATE_SELECTED
                    else -> STATE_SELECTED
                }
            }
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
        // The state changes before the caller's listener runs, so that listener reads the new
        // state.
        super.setOnClickListener {
            state = when (state) {
                STATE_SELECTED -> STATE_NORMAL
                STATE_SEMI_SELECTED -> STATE_SELECTED
                STATE_NORMAL -> STATE_SELECTED
                else -> STATE_SELECTED
            }
            listener?.onClick(it)
        }
    }

    companion object {
        const val STATE_NORMAL = 1
        const val STATE_SELECTED = 0
        const val STATE_SEMI_SELECTED = 2
    }


}
