/*
 * Flattens grouped class data into one list for display, and queues an APK download through the
 * system DownloadManager into the app's external downloads folder. startDownload reads the
 * install-package permission on Android O and later, and it hands off to down on every API level.
 */
@file:JvmName("MainActivityV2Kt")

package com.norrinix.ykt.mvp.view

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import com.norrinix.ykt.net.bean.ClassImp
import com.norrinix.ykt.net.stract.ClassGroup
import java.io.File

/**
 * Each group goes in first as its own entry, then its items. A null or empty list adds only the
 * group entry. Example: A[a1,a2], B[] gives A, a1, a2, B.
 */
fun sortAndInsetTitle(data: ArrayList<ClassGroup>): ArrayList<ClassImp> {
    val need: ArrayList<ClassImp> = ArrayList<ClassImp>()
    for (group in data) {
        need.add(group)
        if (group.list != null && group.list!!.size > 0)
            need.addAll(group.list!!)
    }
    return need
}

fun down(baseActivity: Activity, downUrl: String) {
    try {
        // If the service comes back null, the safe call on enqueue skips the download without any
        // toast.
        val dm = baseActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        val task = DownloadManager.Request(Uri.parse(downUrl))
        //设置下载文件的 mineType,因为下载管理 Ui 中显示的就是根据该属性来显示相应的图标
        task.setMimeType("application/vnd.android.package-archive")
        //设置下载文件保存的路径和文件名
        val path = File(
            baseActivity.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS
            ), "lms.apk"
        )
        // Removes any earlier lms.apk before the new download is written to the same path.
        if (path.exists())
            path.delete()
        task.setDestinationUri(Uri.fromFile(path))
        task.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        task.setTitle("示例应用")
        // The download id returned by enqueue is not kept.
        dm?.enqueue(task)
    } catch (e: Exception) {
        // Any exception while building or queuing the request ends here and shows the failure
        // toast.
        e.printStackTrace()
        // 下载失败
        Toast.makeText(baseActivity, "下载失败", Toast.LENGTH_SHORT).show()
    }
}

fun startDownload(baseActivity: Activity, downUrl: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val hasInstallPermission = baseActivity.packageManager.canRequestPackageInstalls()
        if (!hasInstallPermission) {
            down(baseActivity, downUrl)
        } else {
            down(baseActivity, downUrl)
        }
    } else {
        down(baseActivity, downUrl)
    }
}
