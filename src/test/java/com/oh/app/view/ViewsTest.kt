/*
 * Checks custom views directly, without an activity. It reads ModuleBgView's drawn shape back
 * pixel by pixel and checks the icons and click behaviour of ThreeStateView and
 * ThreeStateLargeView. It also checks TypefaceTextView's font loading through TypefaceCache. The
 * tests that read pixels or load fonts run under native graphics.
 */
package com.oh.app.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.lorretec.device.TypefaceCache
import com.oh.app.common.R
import com.oh.app.main.ModuleBgView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The resource id that the view's current drawable was created from, read through its
     * Robolectric shadow.
     */
    private fun icon(view: android.widget.ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun moduleBackgroundRisesInTwoCurvesToACentrePeak() {
        val view = ModuleBgView(app, null)
        // Laid out by hand at 400 by 200, with no parent, so that draw has bounds.
        view.layout(0, 0, 400, 200)
        val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // White reaches y=1 at the centre but only y=25 near the left edge. Points five pixels in
        // from both top corners stay clear, so the top edge rises from the sides to the middle.
        assertEquals(Color.WHITE, bitmap.getPixel(200, 1))
        assertEquals(Color.WHITE, bitmap.getPixel(1, 25))
        assertEquals(Color.WHITE, bitmap.getPixel(398, 199))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 5))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(394, 5))
    }

    @Test
    fun checkViewsShowTheirStateAndTheLargeOneTogglesOnClick() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.is_white_unchecked, "true").build()
        val small = ThreeStateView(app, attrs)
        assertEquals(R.drawable.svg_check_box_unselected_white, icon(small))
        small.state = ThreeStateView.STATE_SEMI_SELECTED
        assertEquals(R.drawable.svg_check_box_middle, icon(small))

        val large = ThreeStateLargeView(app, null)
        assertEquals(R.drawable.svg_check_box_unselected, icon(large))
        // Measured twice with unspecified specs; an equal width shows that measuring does not grow
        // the view.
        large.measure(0, 0)
        val width = large.measuredWidth
        large.measure(0, 0)
        assertEquals(width, large.measuredWidth)
        large.performClick()
        assertEquals(ThreeStateLargeView.STATE_SELECTED, large.state)
        assertEquals(R.drawable.svg_check_box_selected, icon(large))
        val seen = ArrayList<Int>()
        // The view toggles before this listener runs: selected goes to normal, and semi-selected
        // goes to selected.
        large.setOnClickListener { seen.add(large.state) }
        large.performClick()
        large.state = ThreeStateLargeView.STATE_SEMI_SELECTED
        large.performClick()
        assertEquals(listOf(ThreeStateLargeView.STATE_NORMAL, ThreeStateLargeView.STATE_SELECTED), seen)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun typefaceTextViewLoadsTheFontAssetOnceAndKeepsTheDefaultForAMissingOne() {
        fun view(name: String) =
            TypefaceTextView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.typeface_name, name).build())
        val first = view("DejaVuSans.ttf")
        val default = TypefaceTextView(app, null).typeface
        assertNotEquals(default, first.typeface)
        // The cache key is the name under fonts/, and a second view with the same name gets the
        // same object.
        assertSame(first.typeface, TypefaceCache.typefaces["fonts/DejaVuSans.ttf"])
        assertSame(first.typeface, view("DejaVuSans.ttf").typeface)
        // A missing asset keeps the default typeface and leaves no cache entry.
        assertEquals(default, view("missing.ttf").typeface)
        assertFalse(TypefaceCache.typefaces.containsKey("fonts/missing.ttf"))
    }
}
