/*
 * BitmapDrawable that, after the normal draw, paints the optional map bitmap at the canvas origin.
 */
package com.norrinix.exam

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

class URLDrawable:BitmapDrawable(){

    var map: Bitmap? = null

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (map != null){
            canvas.drawBitmap(map!!,0f,0f,paint)
        }
    }

}
