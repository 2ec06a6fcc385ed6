/*
 * Centres an inline image on the text. getSize reports line metrics that put the image's midpoint
 * at the font's midpoint, and returns the drawable's right edge as the width. draw shifts the
 * canvas by the same midpoint before painting.
 */
package com.melvilor.boge.kyrmtp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

/**
 * An image in a line of text, centred on the text's height instead of sitting on the baseline.
 */
class VerticalImageSpan(context: Context, bitmap: Bitmap) : ImageSpan(context, bitmap) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val font = paint.fontMetricsInt
            // Ascent is negative, so this sum is twice the midpoint's offset from the baseline.
            // For example, ascent -40, descent 10 and height 30 give center -30, ascent -30 and
            // descent 0.
            val center = font.descent + font.ascent
            fm.ascent = (center - rect.height()) / 2
            fm.top = fm.ascent
            fm.descent = (center + rect.height()) / 2
            fm.bottom = fm.descent
        }
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.save()
        val font = paint.fontMetricsInt
        canvas.translate(x, (y + font.descent + y + font.ascent) / 2f - drawable.bounds.height() / 2f)
        drawable.draw(canvas)
        canvas.restore()
    }
}
