/*
 * Extension properties convert dp, sp and px values to pixels via TypedValue.applyDimension using
 * the system display metrics from Resources.getSystem(), not any app configuration. Float forms
 * keep fractions, while Int forms truncate, so 3.dp at density 1.5 gives 4.5 and becomes 4. The px
 * forms return the value unchanged.
 */
package edu.melvora.swant.baselib.common

import android.content.res.Resources
import android.util.TypedValue

/***************************dp,sp,px转换***************************/
val Float.dp
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

val Int.dp
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics)
        .toInt()

val Float.sp
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)

val Int.sp
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.toFloat(), Resources.getSystem().displayMetrics)
        .toInt()

val Float.px
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, this, Resources.getSystem().displayMetrics)

val Int.px
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, this.toFloat(), Resources.getSystem().displayMetrics)
        .toInt()
