/*
 * Loads the points-application types for the current token and passes the resulting list to the
 * view.
 */
package com.norrinix.ykt.mvp.presenter

import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.constract.ApplyForPointsConstract
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.ApplyType
import edu.melvora.swant.baselib.common.base.net.RxUtil

class ApplyForPointsPresenter(view: ApplyForPointsConstract.View) :  ApplyForPointsConstract.Presenter(view) {
    var view = view
    /**
     * App.token must be set before this call, because the !! assertion throws before any request
     * is made.
     */
    fun initTypes() {
        addSubscription(Net.instance.apiService
            .getPointsApplyTypes(App.token!!)
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<ArrayList<ApplyType>>?>(view){
                override fun onSuccess(t: BR<ArrayList<ApplyType>>?) {
                    // The qualified this@ reference reads the presenter's own view field. A null
                    // body or null data is passed on as null.
                    this@ApplyForPointsPresenter.view.onGetTypesSuccess(t?.data)
                }
            }))
    }

}
