/*
 * Connects a video learning screen to its presenter. The view receives course sections as a list
 * of SectionBean, or an error message. The presenter reports progress using certificate, section
 * and lecture ids plus a type.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.stract.SectionBean

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

class VideoLearnConstract {
    interface View : BaseView {
        fun onGetCourseInfoSuccess(data: List<SectionBean>)
        fun onGetCourseInfoFaild(errMsg: String)
    }

    abstract class Presenter : BasePresenter() {
        abstract fun updateProgress(certId: Int, sectionId: Int, lectureId: Int, type: Int)
    }
}
