package edu.melvora.swant.baselib.common.base

/**
 * What a presenter may ask of its screen: toasts and the progress dialog.
 */
interface BaseView {
    fun showToast(msg: String?)
    /**
     * resId is the icon drawn above the text.
     */
    fun showToast(msg: String?, resId: Int)
    fun showProgressDialog(text: String = "", cancelable: Boolean = true)
    fun dismissProgressDialog()
}
