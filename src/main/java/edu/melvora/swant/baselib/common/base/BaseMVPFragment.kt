/*
 * Fragment base whose presenter, set through setPresenter, is detached and then nulled in
 * onDestroy before the base fragment's own teardown.
 */
package edu.melvora.swant.baselib.common.base

abstract class BaseMVPFragment<P : BasePresenter> : BaseFragment() {

    var presenter: P? = null

    @JvmName("setPresenter_2")
    fun setPresenter(presenter: P) {
        this.presenter = presenter
    }

    override fun onDestroy() {
        if (presenter != null)
            presenter!!.detachView()
        presenter = null
        super.onDestroy()
    }

}
