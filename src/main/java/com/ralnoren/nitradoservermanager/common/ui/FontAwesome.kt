/*
 * Loads the icon font from assets once and applies it either to a TextView or, through
 * GlyphDrawable, to a drawable that draws one glyph string centred in a square. The typeface is
 * cached in this object after the first lookup. The shorter textDrawable overloads fill in 32 dp,
 * white and a square as large as the text size.
 */
package com.ralnoren.nitradoservermanager.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import android.widget.TextView

/**
 * Draws the ni_* glyph strings with the icon font from the assets.
 */
object FontAwesome {
    private const val FONT = "fonts/icons.ttf"
    private var typeface: Typeface? = null

    @JvmStatic
    fun getTypeface(context: Context): Typeface {
        // The first call creates and stores the typeface; later calls return the stored one
        // without touching the context's assets.
        return typeface ?: Typeface.createFromAsset(context.applicationContext.assets, FONT).also { typeface = it }
    }

    @JvmStatic
    fun textView(textView: TextView?) {
        // A null view returns before the font is loaded.
        textView?.typeface = getTypeface(textView?.context ?: return)
    }

    @JvmStatic
    fun textDrawable(context: Context, @StringRes icon: Int): Drawable {
        return textDrawable(context, icon, 32, Color.WHITE)
    }

    @JvmStatic
    fun textDrawable(context: Context, @StringRes icon: Int, size: Int, color: Int): Drawable {
        return textDrawable(context, icon, size, color, size)
    }

    /**
     * textSize and size (the drawable's width and height) are in dp.
     */
    @JvmStatic
    fun textDrawable(context: Context, @StringRes icon: Int, textSize: Int, color: Int, size: Int): Drawable {
        val density = context.resources.displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.typeface = getTypeface(context)
        // dp to pixels: with density 2, textSize 32 becomes 64 px, and size 32 becomes a 64 px
        // square.
        paint.textSize = textSize * density
        paint.color = color
        paint.textAlign = Paint.Align.CENTER
        return GlyphDrawable(context.getString(icon), paint, Math.round(size * density))
    }

    private class GlyphDrawable(private val text: String, private val paint: Paint, private val size: Int) : Drawable() {
        override fun draw(canvas: Canvas) {
            val x = bounds.exactCenterX()
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyph's middle sits on the centre; CENTER alignment already handles
            // x.
            val y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(text, x, y, paint)
        }

        override fun getIntrinsicWidth() = size

        override fun getIntrinsicHeight() = size

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
            invalidateSelf()
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
            invalidateSelf()
        }

        /**
         * Pixels around the glyph stay transparent.
         */
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
