package com.norrinix.account

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.norrinix.R

/**
 * Watches et_tel: shows the clear icon while it holds text and refreshes the login and get-code
 * buttons.
 */
class PhoneTextWatcher(val wapper: ProcotolWapper, val wapper2: ProcotolWapper, val activity: LoginActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        activity.loginView.findViewById<ImageView>(R.id.iv_clean).visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
        wapper.initButtonStatus()
        wapper2.initButtonStatus()
    }
}

/**
 * Watches et_code and refreshes the login button.
 */
class CodeTextWatcher(val wapper: ProcotolWapper) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = wapper.initButtonStatus()
}
