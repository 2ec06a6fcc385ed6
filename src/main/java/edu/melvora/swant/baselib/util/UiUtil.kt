package edu.melvora.swant.baselib.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.InputFilter
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText

/**
 * Screen sizes, unit conversion, status bar and window helpers. A null context falls back to the
 * system's display metrics.
 */
object UiUtil {

    private fun metrics(context: Context?): DisplayMetrics =
        (context?.resources ?: Resources.getSystem()).displayMetrics

    fun dp2px(context: Context?, dp: Int): Float = dp * metrics(context).density

    fun sp2px(context: Context?, sp: Int): Float = sp * metrics(context).scaledDensity

    fun getScreenWidth(context: Context?): Int = metrics(context).widthPixels

    /**
     * Width of one cell when columns cells share the screen width less spaceDp.
     */
    fun getGridItemWidth(context: Context?, spaceDp: Int, columns: Int): Int =
        ((getScreenWidth(context) - dp2px(context, spaceDp)) / columns).toInt()

    fun getStatusBarHeight(context: Context?): Int {
        val resources = context?.resources ?: Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Height of the navigation bar taking screen space, 0 when there is none.
     */
    fun getNavigationHeight(activity: Activity): Int {
        val display = activity.windowManager.defaultDisplay
        val real = DisplayMetrics()
        val usable = DisplayMetrics()
        display.getRealMetrics(real)
        display.getMetrics(usable)
        return (real.heightPixels - usable.heightPixels).coerceAtLeast(0)
    }

    /**
     * Pads the top of view by the status bar height, for content laid under a see-through bar.
     */
    fun setStatusBarHeight(activity: Activity, view: View?) {
        view?.setPadding(view.paddingLeft, getStatusBarHeight(activity), view.paddingRight, view.paddingBottom)
    }

    /**
     * transparent lays the content under a see-through status bar; dark draws its text dark.
     */
    @Suppress("DEPRECATION")
    fun setStatusBar(activity: Activity, transparent: Boolean, dark: Boolean) {
        if (transparent) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = Color.TRANSPARENT
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        setStatusTextColor(dark, activity)
    }

    @Suppress("DEPRECATION")
    fun setStatusTextColor(dark: Boolean, activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (dark) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /**
     * Drops typed symbols such as @#￥%&*, keeping letters, digits and Chinese.
     */
    fun setEditTextInhibitInputSpeChat(editText: EditText?) {
        val special = Regex("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"]")
        val filter = InputFilter { source, _, _, _, _, _ ->
            if (special.containsMatchIn(source)) source.replace(special, "") else null
        }
        if (editText != null) editText.filters = editText.filters + filter
    }

    /**
     * Draws the laid-out view into a new bitmap of its size.
     */
    fun loadBitmapFromView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Puts the dialog at the bottom of the screen, full width.
     */
    fun bottomDialog(dialog: Dialog?) {
        val window = dialog?.window ?: return
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
