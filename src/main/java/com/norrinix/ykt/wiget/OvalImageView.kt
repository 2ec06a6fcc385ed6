/*
 * Each onDraw rebuilds a rounded-rectangle path from the view's current size, clips the canvas to
 * it, then lets the superclass draw the picture.
 */
package com.norrinix.ykt.wiget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose picture is clipped to a rectangle with 4dp rounded corners.
 */
class OvalImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val path = Path()
    private val radius = 4 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        // Reset first, or rectangles from earlier draws would pile up in the shared path.
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
