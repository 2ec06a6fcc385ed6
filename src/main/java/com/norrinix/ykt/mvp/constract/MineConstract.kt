/*
 * Lets the profile presenter fetch user info for a token and return a nullable UserInfo to the
 * view.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.bean.UserInfo

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

class MineConstract {
    interface View : BaseView {

        fun onGetMineInfoSuccess(data: UserInfo?)
    }

    abstract class Presenter: BasePresenter() {
        abstract fun getMineInfo(token:String)
    }
}
