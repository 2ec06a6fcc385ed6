/*
 * Connects login and profile setup to their presenter. The presenter checks whether a mobile
 * number is registered, sends verification codes, logs in with an SMS code, uploads a file and
 * saves user info. The view receives a success or failure callback for each step.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.bean.UserInfo
import com.norrinix.ykt.net.bean.ValidMobileData
import com.norrinix.ykt.net.bean.VerifyCodeRequest

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

import java.io.File
import java.util.ArrayList
import java.util.Objects

class LoginConstract {
    interface View : BaseView {
        fun onSaveUserInfoSuccess(data: UserInfo?, type: String?)
        /**
         * Failures for sending a code and for logging in deliver a Throwable, while a failed
         * mobile check delivers only a message string.
         */
        fun onSendVerigyCodeFaild(e: Throwable)
        fun onSendVerigyCodeSuccess(result: BR<Objects>)
        fun onValidMobileSuccess(it: ValidMobileData)
        fun onValidMobilefaild(msg: String)
        fun onLoginFaild(e: Throwable?)
        fun onLoginSuccess(data: UserInfo?)
        fun onRegistSuccess(data: UserInfo?)
        fun onUpdataFileSuccess(data: java.util.ArrayList<String>)
    }

    abstract class Presenter : BasePresenter() {
        /**
         * username and sex are required. token, url, professional and area_code may be null.
         */
        abstract fun saveUserInfo(
            token: String?,
            username: String,
            sex: Int,
            url: String?,
            professional: List<String>?,
            area_code: String?
        )

        /**
        验证手机号是否注册
         */
        abstract fun validMobile(mobile: String, area_code: String)

        /**
         * 发送验证码
         */
        abstract fun sendVerifyCode(request: VerifyCodeRequest)

        /**
        验证码登录
         */
        abstract fun SMSLogin(mobile: String, area_code: String, code: String, device_token: String)
        /**
         * Takes a java.io.File and reports success through onUpdataFileSuccess with a list of
         * strings.
         */
        abstract fun uploadFile(file: File)
    }
}
