/*
 * Defines a reduced course learning contract. The view keeps the course info and progress
 * callbacks. The presenter handles favourites and progress updates but declares no getCourseInfo
 * or order methods.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.bean.CourseInfo

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

class CourseLearnNewConstract {
    interface View : BaseView {
        fun onGetCourseInfoSuccess(data: CourseInfo)
        fun onGetCourseInfoFaild(msg: String)
        fun onUpdateProgressSuccess(
            cert_id: Int,
            lecture_id: Int,
            course_id: Int,
            type: Int,
            share: Int
        )
    }

    abstract class Presenter : BasePresenter() {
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
        /**
         * Takes one more argument than CourseLearnConstract.updateProgress, course_type. Here
         * isContinue is an Int, while the favourite methods take it as a Boolean.
         */
        abstract fun updateProgress(
            cert_id: Int,
            lecture_id: Int,
            id: Int,
            isContinue: Int,
            type: Int,
            course_type: Int
        )
    }
}
