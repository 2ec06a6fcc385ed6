package com.norrinix.account

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.norrinix.R

/**
 * Protocol checkbox of the phone login page. bt_sure is activated only when phone and code are
 * both filled in.
 */
class ProtocolWrapper(val activity: LoginActivity, cb_protocol: CheckBox?) : ProcotolWapper(cb_protocol) {
    override fun initButtonStatus() {
        val view = activity.loginView
        view.findViewById<Button>(R.id.bt_sure).isActivated =
            view.findViewById<EditText>(R.id.et_tel).text.isNotEmpty() && view.findViewById<EditText>(R.id.et_code).text.isNotEmpty()
    }
}

/**
 * State of tv_get_code: activated while a phone number is typed.
 */
class ProtocolWrapper2(val activity: LoginActivity) : ProcotolWapper(null) {
    override fun initButtonStatus() {
        val view = activity.loginView
        view.findViewById<TextView>(R.id.tv_get_code).isActivated = view.findViewById<EditText>(R.id.et_tel).text.isNotEmpty()
    }
}
