/*
 * Connects a course learning screen to its presenter. The presenter loads course info, reports
 * progress, adds or removes favourites and creates orders. The view receives success or failure
 * callbacks, including a separate one for when an order already exists.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.bean.CourseInfo
import com.norrinix.ykt.net.bean.OrderResult

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

class CourseLearnConstract {
    interface View : BaseView {
        fun onGetCourseInfoSuccess(data: CourseInfo)
        fun onGetCourseInfoFaild(msg: String)
        /**
         * Returns the request ids and type together with a share value, which is not among the
         * parameters of updateProgress.
         */
        fun onUpdateProgressSuccess(
            cert_id: Int,
            lecture_id: Int,
            course_id: Int,
            type: Int,
            share: Int
        )

        fun onCreateOrderSuccess(data: OrderResult)
        /**
         * Kept separate from onCreateOrderSuccess, although both deliver an OrderResult.
         */
        fun OnOrderExist(data: OrderResult)
    }

    abstract class Presenter : BasePresenter() {
        abstract fun getCourseInfo(cert_id: Int, is_audition: Int, isContinue: Boolean)
        abstract fun updateProgress(
            cert_id: Int,
            lecture_id: Int,
            id: Int,
            isContinue: Int,
            type: Int
        )

        abstract fun addToFavourite(
            cert_id: Int,
            lecture_id: Int,
            course_id: Int,
            isContinue: Boolean
        )

        abstract fun removeFavourite(
            cert_id: Int,
            lecture_id: Int,
            course_id: Int,
            isContinue: Boolean
        )

        abstract fun createOrder(cert_id: Int, type: Int)
    }
}
