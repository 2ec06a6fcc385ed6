/*
 * Builds and shows a one- or two-button alert dialog from values collected in a Builder. Callers
 * set title, message, cancelable flag, button texts and listeners on the Builder, call create() to
 * get a CustomAlertDialog holding that builder, then call show(). show() inflates
 * my_alertdialog_layout and fills its views from the builder's fields as they are at that moment.
 * It wires each button to run its listener and then dismiss, and sizes the window before showing.
 * Each show() call builds a new Dialog.
 */
package edu.melvora.swant.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.norrinix.R
import edu.melvora.swant.baselib.util.UiUtil

class CustomAlertDialog private constructor() {

    @SuppressLint("InflateParams")
    fun show() {
        // Context and cancelable are both read with !!, so show() throws if no builder was
        // attached through create() or if cancelable was set to null.
        val dialog = Dialog(builder?.context!!)
        val dView = LayoutInflater.from(builder?.context).inflate(R.layout.my_alertdialog_layout, null)
        val mBtnPos = dView.findViewById<TextView>(R.id.bt_pos)
        val mBtnNev = dView.findViewById<TextView>(R.id.bt_nev)
        val divider = dView.findViewById<View>(R.id.v_ver_div)
        val mTvTitle = dView.findViewById<View>(R.id.tv_title) as TextView
        // The title view is made visible only for a non-empty title; otherwise the layout's own
        // visibility stands.
        if (!TextUtils.isEmpty(builder?.title)) {
            mTvTitle.visibility = View.VISIBLE
            mTvTitle.text = builder?.title
        }
        val mTvContent = dView.findViewById<View>(R.id.tv_content) as TextView
        mTvContent.text = builder?.message
        // With no positive text the button keeps the layout's text, but it still gets the click
        // handler below.
        if (!TextUtils.isEmpty(builder?.posstr)) {
            mBtnPos.text = builder?.posstr
        }
        mBtnPos.setOnClickListener {
            // Both buttons pass 0 as the which argument, so a listener shared by both cannot tell
            // them apart by it. The dialog is dismissed after the listener returns.
            builder?.posclick?.onClick(dialog, 0)
            dialog.dismiss()
        }
        // The negative button and its divider are shown and wired only when negative text is set.
        if (!TextUtils.isEmpty(builder?.negastr)) {
            mBtnNev.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
            mBtnNev.text = builder?.negastr
            mBtnNev.setOnClickListener {
                builder?.negaclick?.onClick(dialog, 0)
                dialog.dismiss()
            }
        }
        dialog.setContentView(dView)
        dialog.setCancelable(builder?.cancelable!!)
        val dialogWindow = dialog.window
        val lp = dialogWindow?.attributes
        if (lp != null) {
            // The width is UiUtil.dp2px(context, 300) converted to Int; the height keeps the
            // window default.
            lp.width = UiUtil.dp2px(builder?.context!!, 300).toInt()
        }
        dialogWindow?.attributes = lp
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Dialog.create() exists only from API 21, hence the guard; show() creates the dialog
        // anyway.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            dialog.create()
        }
        dialog.show()
    }

    /**
     * Null until Builder.create() sets it. It is shared by reference, so builder changes made
     * after create() but before show() still apply.
     */
    internal var builder: Builder? = null

    companion object {
        open class Builder(ctx: Context) {
            internal var context: Context
            var title: String? = null
            var message: String? = null
            //是否能被取消
            var cancelable: Boolean? = false
            // 第一个按钮的文本定义和事件定义
            var posstr: String? = null
            var posclick: DialogInterface.OnClickListener? = null
            // 第二个按钮的文本定义和事件定义
            var negastr: String? = null
            var negaclick: DialogInterface.OnClickListener? = null

            /**
             * The title property already generates a JVM setTitle setter, so this function needs
             * another JVM name to avoid a signature clash.
             */
            @JvmName("setTitle_2")
            fun setTitle(title: String?) {
                this.title = title
            }

            @JvmName("setMessage_2")
            fun setMessage(message: String?) {
                this.message = message
            }

            @JvmName("setCancelable_2")
            fun setCancelable(cancelable: Boolean) {
                this.cancelable = cancelable
            }

            fun create(): CustomAlertDialog {
                val dialog = CustomAlertDialog()
                dialog.builder = this
                return dialog
            }

            fun setPositiveButton(positive: String, positiveClickListener: DialogInterface.OnClickListener?) {
                posstr = positive
                posclick = positiveClickListener
            }

            fun setNegativeButton(negative: String, negativeClickListener: DialogInterface.OnClickListener?) {
                negastr = negative
                negaclick = negativeClickListener
            }

            init {
                context = ctx
            }
        }
    }
}
