/*
 * Shows a dialog that asks for an image captcha and displays a CaptchaCodeView image that is
 * regenerated on each tap. The caller must set the positive listener before the dialog is created,
 * because that listener is read when the dialog is built. Afterwards the caller reads the typed
 * text from et_result and the expected code from getCaptchaCode.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import com.norrinix.R
import com.norrinix.ykt.wiget.CaptchaCodeView

/**
 * Class desc:验证码输入提示框
 */
class CaptchaDialog : DialogFragment() {
    var v: View? = null
    lateinit var  et_result:EditText
    lateinit var  iv_code:CaptchaCodeView
    lateinit var positive:DialogInterface.OnClickListener
    /**
     * The JVM name avoids a clash with the setter Kotlin generates for the var positive, which has
     * the same signature.
     */
    @JvmName("setPositive_2") fun setPositive(listener: DialogInterface.OnClickListener) { positive = listener }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
         v = LayoutInflater.from(activity).inflate(
                R.layout.fragment_image_valid_code_dialog,
                null

        )
        et_result = v!!.findViewById(R.id.et_result)
        iv_code = v!!.findViewById(R.id.iv_code)
        iv_code.setOnClickListener {
            iv_code.initImage()
        }
        v?.findViewById<CaptchaCodeView>(R.id.iv_code)?.initImage()


        // The positive button uses positive, so an unset lateinit listener throws here.
        val dialog = AlertDialog.Builder(activity)
                .setTitle("输入图片验证码")
                .setView(v)
                .setPositiveButton("确定",positive)
                .setNegativeButton("取消",null).create()

        // AlertDialog buttons exist only once the dialog is shown, so the gray cancel text is
        // applied in the show listener.
        dialog.setOnShowListener() {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                    setTextColor(Color.GRAY)
        }

        return dialog
    }

    /**
     * Valid only after onCreateDialog has assigned iv_code; before that the lateinit access
     * throws.
     */
    fun getCaptchaCode():String{
        return iv_code.captcha_key
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
