/*
 * Connects a certificate application screen to its presenter. The presenter uploads image parts,
 * loads existing application info by cert_id and commits form fields one step at a time. The view
 * gets one callback for each outcome, and a separate completion callback for commits.
 */
package com.norrinix.ykt.mvp.constract

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norrinix.ykt.net.stract.ApplyInfo

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody

interface ApplyForCertificateConstract {
    interface View : BaseView {
        fun onUploadImagesSuccess(paths: ArrayList<String?>?, items: ArrayList < MultiItemEntity >)
        fun onGetApplyInfoSuccess(data: ApplyInfo)
        fun onCommitInfoSuccess(autoNext: Boolean)
        fun onCommitInfoFaild(autoNext: Boolean)
        fun onCommitInfoCompleted()
    }

    abstract class Presenter : BasePresenter() {
        abstract fun uploadImages(
            parts: Array<MultipartBody.Part>,
            items: ArrayList<MultiItemEntity>
        )

        abstract fun getApplyInfo(cert_id: Int)
        /**
         * Takes the same autoNext flag that onCommitInfoSuccess and onCommitInfoFaild carry back
         * to the view, so the view can tell how to continue after either result.
         */
        abstract fun applyCertificate(
            step: Int,
            cert_id: Int,
            request: HashMap<String, String>,
            autoNext: Boolean
        )
    }
}
