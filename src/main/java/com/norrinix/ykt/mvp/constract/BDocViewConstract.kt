package com.norrinix.ykt.mvp.constract

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

/**
 * Document viewer: reports the reading position (and study time) of a document lecture.
 */
class BDocViewConstract {
    interface View : BaseView {
        fun onUpdateProgressSuccess()
        fun onUpdateStudyProgressSuccess()
        fun onGetCredit(credit: Int)
    }

    abstract class Presenter : BasePresenter() {
        abstract fun updateProgress(id: String, learn_id: Int, last_learn: Int, progress: Int)
        abstract fun updateStudyProgress(id: String, learn_id: Int, last_learn: Int)
    }
}
