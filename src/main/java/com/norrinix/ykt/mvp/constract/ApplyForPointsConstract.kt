/*
 * Builds a points application contract on the OSS upload base classes and adds a callback for the
 * loaded list of application types.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.bean.ApplyType

import edu.melvora.swant.common.ossupdater.OssUpdatePresenter
import edu.melvora.swant.common.ossupdater.OssUpdateView

import java.util.ArrayList

interface ApplyForPointsConstract {
    interface View : OssUpdateView {
        fun onGetTypesSuccess(data: ArrayList<ApplyType>?)
    }

    abstract class Presenter(view: OssUpdateView) :
        OssUpdatePresenter(view, 2, 19) {
    }
}
