/*
 * Connects a user info editor to its presenter. The presenter uploads a file and sends the updated
 * info as a JSON string, and the view is told when each one succeeds.
 */
package com.norrinix.ykt.mvp.constract

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

import java.io.File
import java.util.ArrayList

class UserInfoConstract {
    interface View : BaseView {
        fun onUpdataInfoSuccess()
        fun onUpdataFilesSuccess(data: java.util.ArrayList<String>?)
    }

    abstract class Presenter : BasePresenter() {
        abstract fun uploadFile(file: File)
        abstract fun updateUserInfo(json: String)
    }
}
