/*
 * Lets a presenter fetch certificates by type name and an optional class id. The list goes back to
 * the view together with the type name it was requested for.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.bean.HomeClassBean

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

import java.util.ArrayList

class CertificateConstract {
    interface View : BaseView {
        fun onGetCertListSuccess(
            typeName: String,
            data: ArrayList<HomeClassBean>?
        )
    }

    abstract class Presenter : BasePresenter() {
        abstract fun getCertList(typeName: String, classId: Int?)
    }
}
