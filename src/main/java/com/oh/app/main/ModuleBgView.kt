/*
 * Fills the whole view with white, anti-aliased paint in a shape with straight sides and bottom
 * and a top edge that rises through two quadratic curves to a point at the top centre.
 * onSizeChanged rebuilds the path, and onDraw only fills it.
 */
package com.oh.app.main

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class ModuleBgView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val path = Path()
    val paint = Paint()

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        path.reset()
        // Each side curve drops 10% of the height. For w=400 and h=200, the curves end at y=20 and
        // their control points lie on the top edge at x=80 and x=320.
        val curveHeight = h * 0.1f
        val leftControlX: Float = w * 0.5f * 0.4f
        val rightControlX: Float = w.toFloat() - leftControlX
        path.moveTo(w * 0.5f, 0F)
        path.quadTo(leftControlX, 0F, 0F, curveHeight)
        path.lineTo(0F, h.toFloat())
        path.lineTo(w.toFloat(), h.toFloat())
        path.lineTo(w.toFloat(), curveHeight)
        path.quadTo(rightControlX, 0F, w * 0.5f, 0F)
        path.close()
    }
}
