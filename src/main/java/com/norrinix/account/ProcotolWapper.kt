/*
 * Sets up a consent CheckBox: it builds the box text with two tappable links to the agreement
 * pages and has subclasses react to check changes through initButtonStatus.
 */
package com.norrinix.account

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.CheckBox
import com.norrinix.ykt.Const
import edu.melvora.swant.util.WebClickSpan

val USER_PROTOCOL = "《星禾用户协议》"
val PRIVACY = "《用户隐私政策》"
//methods helping check`cb_protocol`
abstract class ProcotolWapper(var cb_protocol: CheckBox?) {
    init {
        // Runs during construction, before subclass fields are set; initButtonStatus is only
        // called later, from the check listener.
        initProtocol();
    }
    fun initProtocol(){
        val spannableString = SpannableString("我已阅读并同意${USER_PROTOCOL}、${PRIVACY}")
        // After the 7-character lead-in, the first title spans indices 7 to 15 and the second,
        // after the separator, spans 16 to 24.
        val indexOfUser = spannableString.indexOf(USER_PROTOCOL);
        val indexOfPrivacy = spannableString.indexOf(PRIVACY);
        //点击事件
        spannableString.setSpan(
            WebClickSpan("#0085FE", Const.URL.AGREEMENT_REGISTER),
            indexOfUser,
            USER_PROTOCOL.length + indexOfUser,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            WebClickSpan("#0085FE", Const.URL.AGREEMENT_PRIVACY),
            indexOfPrivacy,
            PRIVACY.length + indexOfPrivacy,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // A null CheckBox makes every call below a no-op.
        cb_protocol?.text=spannableString
        // LinkMovementMethod passes taps to the spans, and the transparent highlight hides the
        // tint that a tapped link would otherwise show.
        cb_protocol?.movementMethod = LinkMovementMethod.getInstance()
        cb_protocol?.highlightColor= Color.parseColor("#00000000");

        cb_protocol?.setOnCheckedChangeListener { buttonView, isChecked -> initButtonStatus() }
    }

    abstract fun initButtonStatus()

}
