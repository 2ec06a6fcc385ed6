/*
 * Bar activity holding an optional presenter, set through setPresenter, whose detachView runs when
 * the activity is destroyed.
 */
package edu.melvora.swant.baselib.common.base

/**
 * @Description: 带Bar MVP Activity
 */
open class BaseBarMVPActivity<P:BasePresenter>: BaseBarActivity() {

    protected var presenter: P?=null

    @JvmName("setPresenter_2")
    fun setPresenter(presenter: P) {
        this.presenter = presenter
    }

    override fun onDestroy() {
        presenter?.detachView()
        super.onDestroy()
    }

}
