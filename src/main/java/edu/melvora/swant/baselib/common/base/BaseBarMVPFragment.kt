/*
 * Bar fragment that keeps an optional presenter injected through setPresenter and calls its
 * detachView in onDestroy, before the superclass teardown runs.
 */
package edu.melvora.swant.baselib.common.base

/**
 * @Description: 带Bar MVP Fragment
 */
abstract class BaseBarMVPFragment<P : BasePresenter> : BaseBarFragment() {

    protected var presenter: P? = null

    @JvmName("setPresenter_2")
    fun setPresenter(presenter: P) {
        this.presenter = presenter
    }

    override fun onDestroy() {
        if (presenter != null)
            presenter!!.detachView()
        super.onDestroy();
    }
}
