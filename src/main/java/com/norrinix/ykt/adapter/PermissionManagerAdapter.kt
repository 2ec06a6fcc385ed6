/*
 * Lists Permission entries with their description and explanation. Where clear is set, each entry
 * also shows whether PermissionUtil reports the permission as granted. A clear, granted permission
 * that has a sub setting also shows a switch bound to a boolean in the supplied SharedPreferences
 * under sub.key, defaulting to sub.default.
 */
package com.norrinix.ykt.adapter

import android.content.SharedPreferences
import android.view.View
import android.widget.FrameLayout
import android.widget.Switch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.Permission
import edu.melvora.swant.baselib.util.PermissionUtil

class PermissionManagerAdapter(data: ArrayList<Permission>, var sp: SharedPreferences) : BaseQuickAdapter<Permission, BaseViewHolder>(R.layout.item_permission, data) {
    override

    fun convert(holder: BaseViewHolder, item: Permission) {
        holder.setText(R.id.tv_des, item.discription)
                .setText(R.id.tv_explain, item.explain)

        // When clear is false the status is set to empty rather than left alone, so a recycled row
        // doesn't keep another row's status text.
        if (item.clear) holder.setText(R.id.tv_status, if (PermissionUtil.hasPermission(mContext, item
                        .permission)
        ) "已开启" else "未开启") else holder.setText(R.id.tv_status, "")
        val fl_sub = holder.getView<FrameLayout>(R.id.fl_sub)
        // The sub area is shown only when all three conditions hold. Otherwise it is hidden, so a
        // row recycled from a granted permission loses its switch.
        if (item.sub != null && item.clear && PermissionUtil.hasPermission(mContext, item.permission)) {
            fl_sub.visibility = View.VISIBLE
            holder.addOnClickListener(R.id.fl_sub)
            holder.setText(R.id.tv_title, item.sub?.title)
            val sw = holder.getView<Switch>(R.id.sw)
            // The listener is replaced before isChecked is set. Setting isChecked then fires this
            // row's listener, which writes back the value just read under the same key, rather
            // than a recycled row's old listener writing under another key.
            sw.setOnCheckedChangeListener { buttonView, isChecked ->
                sp.edit().putBoolean(
                        item?.sub?.key,
                        isChecked
                ).apply()
            }

            sw.isChecked = sp.getBoolean(item?.sub?.key, item?.sub?.default!!)
        } else fl_sub.visibility = View.GONE

    }
}
