package edu.melvora.swant.common

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.norrinix.R

import edu.melvora.swant.baselib.common.base.BaseDialogFragment

class DialogFrag4Notice : BaseDialogFragment(), View.OnClickListener {
    var v: View? = null
    var content: TextView? = null
    var cancel: ImageView? = null
    lateinit var options: ArrayList<String>
    var positive: TextView? = null
    var negative: TextView? = null
    var neuter: TextView? = null
    var v_1: View? = null
    var v_2: View? = null
    var force: Boolean = true
    /**
     * Lazily counts the non-blank labels the first time it is read while the field is 0, e.g.
     * ["取消", "", "确定"] gives 2. A nonzero count is cached. If every label is blank it stays 0 and
     * is recounted on the next read. Reading it before options is assigned throws, because options
     * is lateinit.
     */
    var optionsCount: Int? = 0
        get() {
            if (field != null && field == 0) {
                field = options.count { !TextUtils.isEmpty(it) }
            }
            return field
        }

    companion object {
        /**
         * @param options labels of the negative, neuter and positive buttons; empty labels stay hidden
         */
        fun newInstance(
            title: String = "",
            message: CharSequence = "",
            options: ArrayList<String> = arrayListOf("取消", "", "确定"),
            force: Boolean = true,
            @LayoutRes layout: Int = R.layout.dialog_tips,
            gravity: Int = Gravity.CENTER,
        ): BaseDialogFragment {
            val bundle = Bundle()
            bundle.putInt("layout", layout)
            bundle.putString("title", title)
            bundle.putCharSequence("message", message)
            bundle.putInt("gravity", gravity)
            bundle.putBoolean("force", force)
            // Pads short lists so that the last label always lands in the positive slot. ["OK"]
            // becomes ["", "OK"] and then ["", "", "OK"]. ["No", "Yes"] becomes ["No", "", "Yes"].
            // The caller's list is changed in place.
            if (options.size == 1) options.add(0, "")
            if (options.size == 2) options.add(1, "")
            bundle.putStringArrayList("options", options)
            val notice = DialogFrag4Notice()
            notice.arguments = bundle
            return notice
        }


    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // Null args throw here through the not-null assertion. The bundle must also carry an
        // "options" list, or the next line throws.
        force = args?.getBoolean("force")!!
        options = args.getStringArrayList("options")!!
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are written again so they match what setArguments read.
        outState.putBoolean("force", force)
        outState.putStringArrayList("options", options)
    }

    override fun onClick(v: View?) {
        // Only negative and positive dismiss the dialog. A neuter or content click that falls back
        // to this handler matches neither branch, so it does nothing.
        when (v?.id) {
            R.id.negative, R.id.positive -> {
                dialog?.dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.default_dialog_style_with_dim)
        val inflater = LayoutInflater.from(requireActivity())
        // The view is inflated without a parent, so the window set up in the next line becomes its
        // container.
        v = inflater.inflate(layout, null)
        dialog.setContentView(v!!)
        val title: TextView? = v?.findViewById(R.id.title)
        content = v?.findViewById(R.id.content) //这个View是存放内容的控件
        if (!TextUtils.isEmpty(getTitle())) {
            title?.text = getTitle()
        } else {
            // INVISIBLE rather than GONE keeps the title's space in the layout.
            title?.visibility = View.INVISIBLE
        }
        if (!TextUtils.isEmpty(getMessage())) {
            content?.gravity = getMessageGravity()
            content?.text = getMessage()
            // 当设置邮件样式的内容，setMovementMethod会处理点击响应
            if (getMessage() is Spannable) {
                content?.movementMethod = LinkMovementMethod.getInstance()
                // 设置点击时背景颜色为透明色，否则点击时会出现背景灰色的
                content?.highlightColor = Color.parseColor("#00333333")
                content?.setOnClickListener(clickProxy())
            }
        } else {
            content?.visibility = View.INVISIBLE
        }

        cancel = v?.findViewById(R.id.iv_cancel) //取消键

        // The close icon is shown only when the layout contains it and the dialog is not forced.
        if (cancel != null && !force) {
            cancel?.visibility = View.VISIBLE
            cancel?.setOnClickListener { dismiss() }
        }

        negative = v?.findViewById(R.id.negative)
        neuter = v?.findViewById(R.id.neuter)
        positive = v?.findViewById(R.id.positive)
        v_1 = v?.findViewById(R.id.v_1)
        v_2 = v?.findViewById(R.id.v_2)

        // Index 0 is read without a size check, so options must hold at least one entry. Each
        // visible button also shows its divider.
        if (!TextUtils.isEmpty(options[0])) {
            negative?.visibility = View.VISIBLE
            v_1?.visibility = View.VISIBLE
            negative?.text = options[0]
            negative?.setOnClickListener(getClick() ?: this)
        } else {
            v_1?.visibility = View.INVISIBLE
        }

        if (options.size > 1 && !TextUtils.isEmpty(options[1])) {
            neuter?.visibility = View.VISIBLE
            v_2?.visibility = View.VISIBLE
            neuter?.text = options[1]
            // The neuter button goes through clickProxy, while the other two call getClick()
            // directly. Both paths pick the same listener.
            neuter?.setOnClickListener(clickProxy())
        } else {
            v_2?.visibility = View.INVISIBLE
        }

        if (options.size > 2 && !TextUtils.isEmpty(options[2])) {
            positive?.visibility = View.VISIBLE
            positive?.text = options[2]
            positive?.setOnClickListener(getClick() ?: this)
        }


        // When force is set, back presses and outside touches cannot dismiss the dialog. Only the
        // buttons can close it.
        this.isCancelable = !force
        return dialog
    }

    // Uses the supplied click listener, falling back to this dialog's own handler
    fun clickProxy(): View.OnClickListener {
        return getClick() ?: this
    }

    /**
     * The content property already produces a JVM getter named getContent that returns the
     * TextView. A distinct JVM name avoids the signature clash. This method returns null until
     * onCreateDialog has looked up the view.
     */
    @JvmName("getContent_2")
    fun getContent(): String? {
        return content?.text?.toString()
    }
}
