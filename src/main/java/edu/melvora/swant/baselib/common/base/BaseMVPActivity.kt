/*
 * Activity base holding an injectable presenter; onDestroy detaches it and drops the reference
 * before the superclass teardown.
 */
package edu.melvora.swant.baselib.common.base

/**
 * @Description: 带MVP的Activity基类
 */
abstract class BaseMVPActivity<P : BasePresenter> : BaseActivity() {

    var presenter: P? = null
        /**
         * Only subclasses may assign the property directly; other code uses setPresenter.
         */
        protected set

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
