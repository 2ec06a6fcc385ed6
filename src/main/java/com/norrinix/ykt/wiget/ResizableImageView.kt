package com.norrinix.ykt.wiget

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView that takes the width it is given and a height that keeps its picture's aspect
 * ratio, so full-width detail pictures show whole.
 */
class ResizableImageView(context: Context) : AppCompatImageView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable
        if (d == null || d.intrinsicWidth <= 0) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, width * d.intrinsicHeight / d.intrinsicWidth)
    }
}
