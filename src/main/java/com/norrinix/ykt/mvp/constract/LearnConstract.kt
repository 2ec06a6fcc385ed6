/*
 * Connects a learning tab to its presenter. The presenter loads certificate lists per type, course
 * info per certificate, and runs a judge check on a LearnInfo item. The view receives the matching
 * results or failures.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.bean.CertificaterInfoBrief
import com.norrinix.ykt.net.bean.CourseInfo
import com.norrinix.ykt.net.bean.LearnInfo

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

import java.util.ArrayList

class LearnConstract {
    interface View : BaseView {
        /**
         * Carries back the typeId and position given to getCertList, so the view knows where the
         * list belongs. The failure callback carries only typeId.
         */
        fun onGetCertListSuccess(
            data: java.util.ArrayList<CertificaterInfoBrief>?,
            typeId: Int,
            position: Int
        )

        fun onGetCertListFaild(typeId: Int)
        fun onGetCourseInfoSuccess(data: CourseInfo)
        fun onGetCourseInfoFaild()
        fun onJudgeResult(learn_type: Int, flag: Int?, item: LearnInfo?, action: Int)
    }

    abstract class Presenter : BasePresenter() {
        abstract fun getCertList(typeId: Int, position: Int)
        abstract fun getCourseInfo(certId: Int)
        abstract fun judge(learnType: Int, certId: Int, item: LearnInfo?, action: Int)
    }
}
