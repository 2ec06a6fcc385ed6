package edu.melvora.swant.baselib.common.base

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

import edu.melvora.swant.baselib.util.IntentUtil

/**
 * A screen that explains permission requests: an overlay while the system asks, and a dialog
 * leading to the app's settings once a request was refused.
 */
interface IBasePermissionView : BaseView {
    fun getContext(): Context?
    fun showPermissionView(title: String, content: String?)
    fun hidePermissionView()

    /**
     * message names the refused permissions, e.g. "摄像头、文件存储".
     */
    fun showRequestPermissionDialog(message: String?) {
        val activity = getContext() as? Activity ?: return
        AlertDialog.Builder(activity)
            .setMessage("您已拒绝了${message}权限请求,是否前往设置页面开启")
            .setNegativeButton("取消", null)
            .setPositiveButton("前往设置") { _, _ -> IntentUtil.toSelfSetting(activity) }
            .show()
    }
}
