package com.norrinix.ykt.wiget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

/**
 * A focusable PopupWindow over an inflated layout. Subclasses bind their views in initView and
 * initEvent and may adjust the window in initWindow; these run once, before the first showing,
 * when the subclass is fully built.
 */
abstract class CommonPopupWindow(context: Context, layoutRes: Int, width: Int, height: Int) {
    private val contentView = LayoutInflater.from(context).inflate(layoutRes, null)
    val popupWindow = PopupWindow(contentView, width, height, true)
    private var inited = false

    fun getContentView(): View = contentView

    abstract fun initView()

    abstract fun initEvent()

    open fun initWindow() {
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        if (!inited) {
            inited = true
            initView()
            initEvent()
            initWindow()
        }
        popupWindow.showAtLocation(parent, gravity, x, y)
    }
}
