/*
 * Gives a text view a typeface loaded from a font file under fonts/ in assets, named by the
 * typeface_name attribute. Loaded fonts are kept in the shared TypefaceCache, so later views with
 * the same name reuse them.
 */
package com.oh.app.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lorretec.device.AppGlobals
import com.lorretec.device.DebugUtils
import com.lorretec.device.TypefaceCache
import com.oh.app.common.R

class TypefaceTextView : AppCompatTextView {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // In the layout preview, or without attributes, the default typeface is kept.
        if (isInEditMode || attrs == null) {
            return
        }
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView)
        val fontName = typedArray.getString(R.styleable.TypefaceTextView_typeface_name)
        typedArray.recycle()
        if (fontName != null) {
            val fontPath = "fonts/" + fontName
            var font: Typeface? = null
            if (!TextUtils.isEmpty(fontPath)) {
                // Loaded typefaces are cached by asset path
                font = TypefaceCache.typefaces[fontPath]
                if (font == null) {
                    try {
                        // Assets are read through AppGlobals.context, not the view's own context.
                        font = Typeface.createFromAsset(AppGlobals.context.assets, fontPath)
                        if (font != null) {
                            TypefaceCache.typefaces[fontPath] = font
                        }
                    } catch (e: Exception) {
                        // In non-debug builds a load failure is swallowed and the view keeps its
                        // default typeface, while debug builds fail loudly.
                        if (DebugUtils.isDebug()) {
                            throw RuntimeException("Error, fontName = $fontPath, exception = $e")
                        }
                    }
                }
            }
            if (font != null) {
                typeface = font
            }
        }
    }
}
