package edu.melvora.swant.baselib.common

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on to origin unless it follows the last one passed within 500 ms, so a double tap
 * acts once.
 */
class ClickProxy(private val origin: View.OnClickListener) : View.OnClickListener {

    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.uptimeMillis()
        if (lastClick == 0L || now - lastClick >= 500) {
            lastClick = now
            origin.onClick(v)
        }
    }

    fun interface OnClickListener : View.OnClickListener
}
