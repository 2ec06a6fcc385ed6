/*
 * Builds placeholder views for empty lists by inflating layouts and filling in their image and
 * text children, and resizes a view's height from its width. Each create method inflates without a
 * parent. The caller must attach the returned view, and the root's XML layout parameters are not
 * applied. A null text argument leaves the layout's own text in place.
 */
package edu.melvora.swant.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norrinix.R

object ViewHelper {
    fun createEmptyView(context: Context, resId: Int, info: String, subs: String?): View {
        val v: View = LayoutInflater.from(context).inflate(R.layout.empty, null)
        (v.findViewById<View>(R.id.empty_pic) as ImageView).setImageResource(resId)
        (v.findViewById<View>(R.id.empty_info) as TextView).text = info
        if (subs != null) (v.findViewById<View>(R.id.empty_subs) as TextView).text = subs
        return v
    }

    fun createCourseEmptyView(context: Context, info: String, resShow: Boolean): View {
        val v: View = LayoutInflater.from(context).inflate(R.layout.course_empty2, null)
        (v.findViewById<View>(R.id.course_empty_info) as TextView).text = info
        // Shows the add control when resShow is true; otherwise it is removed from layout
        // entirely.
        if (resShow) {
            (v.findViewById<View>(R.id.course_add) as TextView).visibility = View.VISIBLE
        } else {
            (v.findViewById<View>(R.id.course_add) as TextView).visibility = View.GONE
        }
        return v
    }

    fun createEmptyButView(
        context: Context,
        resId: Int,
        info: String?,
        subs: String?,
        button: String?
    ): View {
        val v: View = LayoutInflater.from(context).inflate(R.layout.empty_but, null)
        (v.findViewById<View>(R.id.empty_pic) as ImageView).setImageResource(resId)
        if (info != null) (v.findViewById<View>(R.id.empty_info) as TextView).text = info
        if (subs != null) (v.findViewById<View>(R.id.empty_subs) as TextView).text = subs
        if (button != null) (v.findViewById<View>(R.id.action_but) as TextView).text = button
        return v
    }

    /**
     * 重新设置空间高度
     *
     * @param view   空间
     * @param radio  比例
     */
    fun reSizeHeight(view: View, radio: Float) {
        // Uses the current laid-out width, so before layout this is 0 and the height also becomes
        // 0.
        val width: Int = view.width
        // For example, a width of 400 and a radio of 0.5625 give a height of 225 after truncation.
        val height = width * radio
        val params: ViewGroup.LayoutParams? = view.layoutParams
        if (params != null) {
            params.width = width
            params.height = height.toInt()
            view.layoutParams = params
        } else if (view is ViewGroup) {
            view.setLayoutParams(ViewGroup.LayoutParams(width, height.toInt()))
        } else {
            view.setLayoutParams(LinearLayout.LayoutParams(width, height.toInt()))
        }
    }
}
