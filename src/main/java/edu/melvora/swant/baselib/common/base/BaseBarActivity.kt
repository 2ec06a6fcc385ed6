package edu.melvora.swant.baselib.common.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import edu.melvora.swant.baselib.R

/**
 * An activity whose layout includes the title bar (layout_toolbar). Subclasses hand the bar to
 * setToolbar after setContentView and override setToolbar to fill it in. Clicks on the side
 * views arrive with the ids iv_left, tv_left, tv_right and iv_right.
 */
open class BaseBarActivity : BaseActivity() {

    private var tv_title: TextView? = null
    private var iv_left: ImageView? = null
    var tv_left: TextView? = null
    var tv_right: TextView? = null
    private var iv_right: ImageView? = null

    @JvmName("getTv_right_2")
    fun getTv_right(): TextView? = tv_right

    open fun setToolbar(tool: View) {
        tv_title = tool.findViewById(R.id.tv_title)
        iv_left = tool.findViewById(R.id.iv_left)
        tv_left = tool.findViewById(R.id.tv_left)
        tv_right = tool.findViewById(R.id.tv_right)
        iv_right = tool.findViewById(R.id.iv_right)
    }

    /**
     * Shows the back arrow; it acts as the back key, so onBackPressed overrides apply.
     */
    fun enableBackIcon() {
        iv_left?.visibility = View.VISIBLE
        iv_left?.setOnClickListener { onBackPressed() }
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        tv_title?.text = title
    }

    fun setLeftIcon(resId: Int, listener: View.OnClickListener) {
        iv_left?.setImageResource(resId)
        iv_left?.visibility = View.VISIBLE
        iv_left?.setOnClickListener(listener)
    }

    fun setLeftText(text: String, listener: View.OnClickListener) {
        tv_left?.text = text
        tv_left?.visibility = View.VISIBLE
        tv_left?.setOnClickListener(listener)
    }

    fun setRightText(text: String, listener: View.OnClickListener) {
        tv_right?.text = text
        tv_right?.visibility = View.VISIBLE
        tv_right?.setOnClickListener(listener)
    }

    /**
     * color is a colour resource.
     */
    fun setRightText(text: String, color: Int, listener: View.OnClickListener) {
        setRightText(text, listener)
        tv_right?.setTextColor(ContextCompat.getColor(this, color))
    }

    fun setRightIcon(resId: Int, listener: View.OnClickListener) {
        iv_right?.setImageResource(resId)
        iv_right?.visibility = View.VISIBLE
        iv_right?.setOnClickListener(listener)
    }
}
