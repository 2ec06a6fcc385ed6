/*
 * Shows a fixed list of four app permissions in a RecyclerView backed by PermissionManagerAdapter,
 * which also receives the CACHE shared preferences. Each entry has a title, a purpose text and its
 * manifest permission name. Tapping a row opens a system settings page, and onResume rebinds every
 * row when the user comes back to this screen.
 */
package com.norrinix.ykt.mvp.view.mine

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.R
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.adapter.PermissionManagerAdapter
import com.norrinix.ykt.net.bean.Permission
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.util.IntentUtil

class PermissionManageActivity:BaseBarActivity() {

    lateinit var sp: SharedPreferences

    /**
     * Filled in onCreate and passed to the adapter as the same list instance, so a row position
     * from the click listener indexes this list directly; the order of the add calls is the row
     * order.
     */
    var permissions:ArrayList<Permission>? = ArrayList()
    var adapter:PermissionManagerAdapter? = null

    override fun onResume() {
        super.onResume()
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_recycler)
        var toolbar = findViewById<View>(R.id.toolbar)
        setToolbar(toolbar)

        sp = getSharedPreferences(CACHE, Context.MODE_PRIVATE)

        permissions?.add(Permission("允许使用相机功能","用于上传证件、直接拍摄并上传图片作为账号头像、积分申报拍摄并上传图片、意见反馈拍摄并上传图片",
            Manifest.permission.CAMERA))
        permissions?.add(Permission("允许使用文件存储功能","用于上传图片作为账号头像设置、" +
                "上传证件、积分申报上传图片、意见反馈上传图片、缓存课程",
            Manifest.permission.READ_EXTERNAL_STORAGE))
        // The click listener matches this entry by its permission string, so a change here must be
        // made there as well.
        permissions?.add(Permission("允许应用通知","向您发送各类服务通知(如提醒学习、考试结果)",
            Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE))
        permissions?.add(Permission("允许读取设备标识","用于线上问题统计问题分析",
            Manifest.permission.READ_PHONE_STATE))

        // The list is already filled when the adapter is built, and no shown code sets permissions
        // to null, so the !! holds.
        adapter = PermissionManagerAdapter(permissions!!,sp)

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        // Notifications have their own settings page; everything else opens the app's permission page
        adapter?.setOnItemClickListener{
            quickAdapter, view, position ->
            if (permissions?.get(position)?.permission == Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE){
                IntentUtil.toNotificationSetting(this,this.packageName)
            } else{
                IntentUtil.jumpPermissionSettingPage(this)
            }
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "权限管理"
    }
}
