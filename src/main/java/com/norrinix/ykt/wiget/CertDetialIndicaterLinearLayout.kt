/*
 * Draws a step indicator over a row of CheckBox children: a dot for each child and a dashed
 * connector between neighbours, painted in onDrawForeground so it sits above them. Every child is
 * cast to CheckBox. The width inside the padding is split into equal slots, and dots and line ends
 * sit at slot centres.
 */
package com.norrinix.ykt.wiget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout

import edu.melvora.swant.baselib.util.UiUtil

class CertDetialIndicaterLinearLayout : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet? = null) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        // Integer division. Example: width 300, padding 0 and 3 children give gap 100, so dots sit
        // at x = 50, 150 and 250.
        var gap = (canvas.width - paddingLeft - paddingRight) / childCount
        var center = canvas.height / 2
        // Serves as the dot radius, while cy (15dp from the top) is the vertical position of both
        // the dots and the lines.
        var cYStart = UiUtil.dp2px(context, 4)
        var paint = Paint()
        var cy = UiUtil.dp2px(context, 15)
        for (i in 0..childCount - 1) {
            var checkbox = getChildAt(i) as CheckBox
            if (checkbox.isChecked) {
                paint.setColor(-534897)
            } else {
                paint.setColor(-2039584)
            }
            canvas.drawCircle(
                (paddingLeft + (i + 0.5) * gap).toFloat(),
                cy.toFloat(),
                cYStart.toFloat(),
                paint
            )
        }
        // The shared Paint switches to a 2px anti-aliased stroke only after the dots are drawn, so
        // the dots stay filled.
        paint.setStyle(Paint.Style.STROKE)
        paint.setAntiAlias(true)
        paint.strokeWidth = 2f
        // Runs childCount - 1 times. The connector from slot i to i+1 takes the checked color only
        // when both ends are checked, otherwise the unchecked one; in the example it spans 50 to
        // 150, then 150 to 250.
        for (i in 0..childCount - 2) {
            var checkbox = getChildAt(i) as CheckBox
            if (checkbox.isChecked) {
                var checkbox2 = getChildAt(i + 1) as CheckBox
                if (checkbox2.isChecked) {
                    paint.setColor(-534897)
                } else {
                    paint.setColor(-2039584)
                }
            } else {
                paint.setColor(-2039584)
            }
            paint.setPathEffect(DashPathEffect(floatArrayOf(10f, 10f), 0f))
            canvas.drawLine(
                (paddingLeft + (i + 0.5) * gap).toFloat(),
                cy.toFloat(),
                (paddingLeft + (i + 1.5) * gap).toFloat(),
                cy.toFloat(),
                paint
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }
}
