/*
 * Connects an order detail screen to its presenter. The presenter fetches an order by id or
 * cancels it with an optional code, and the view receives the detail or a notice that the cancel
 * succeeded.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.bean.MyOrderBean

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

class OrderConstract {
    interface View : BaseView {
        fun onGetOrderDetialSuccess(data: MyOrderBean?)
        fun onCancelSuccess()
    }

    abstract class Presenter : BasePresenter() {
        abstract fun getOrderDetial(orderId: String)
        abstract fun cancelOrder(code: String?, orderId: String)
    }
}
