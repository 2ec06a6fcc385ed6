/*
 * Lets the main presenter check for updates and give up an exam, with view callbacks for when an
 * update is needed and when a class change is completed.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.bean.UpdateInfo

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

class MainConstract {
    interface View : BaseView {
        fun onChangeClassCompelted(typeId: Int)
        fun onNeedUpdate(data: UpdateInfo)
    }

    abstract class Presenter : BasePresenter() {
        abstract fun checkUpdate()
        abstract fun giveUpExam(is_mock:Int,resultId:Int)
    }
}
