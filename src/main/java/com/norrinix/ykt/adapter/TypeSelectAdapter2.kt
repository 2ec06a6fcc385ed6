/*
 * Selection adapter over a mixed ClassImp list, where ClassGroup headers use type 0 and ClassType
 * entries use type 1. Type 1 uses itemLayoutId, which the caller can change. setIndex stores the
 * selected position. The listener and the row refresh only happen when that position holds a
 * ClassType. convert draws headers as group titles and colours the selected entry.
 */
package com.norrinix.ykt.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.ClassImp
import com.norrinix.ykt.net.bean.ClassType
import com.norrinix.ykt.net.stract.ClassGroup
import edu.melvora.swant.util.LogUtils

open class TypeSelectAdapter2 : BaseMultiItemQuickAdapter<ClassImp, BaseViewHolder> {
    var itemCheckChangeListener: itemCheckedListener? = null
    var index: Int = -1
    var itemWidth: Int? = 0
    var cancelAble: Boolean = false
    var itemLayoutId = R.layout.class_name

    /**
     * With the default class_name layout, convert also swaps the entry's background drawable. Any
     * other layout keeps its own background.
     */
    constructor(data: List<ClassImp>, itemLayoutId: Int = R.layout.class_name) : super(data) {
        this.itemLayoutId = itemLayoutId
        addItemType(0, R.layout.class_group_name)
        addItemType(1, this.itemLayoutId)
        cancelAble = true
    }

    interface itemCheckedListener {
        /**
         * 为了checkedbox判断方便
         * 用于接口回调判断checkedbox是否被选中
         * 选中的id
         * 在adapter中的位置
         * */
        fun onItemCheckedChange(type_id: Int, position: Int) {}
    }

    fun setIndex(index: Int?) {
        // selecting the current index again clears the selection when cancelAble
        val check = this.index
        // A null index clears the selection and refreshes only the old row, without calling the
        // listener.
        if (index == null) {
            this.index = -1
            notifyItemChanged(check)
            return
        }
        if (check != index) {
            // index is stored before the type check, so a header position is kept as the selection
            // but triggers neither the listener nor a refresh.
            this.index = index
            val imp = mData[index]
            if (imp is ClassType) {
                if (itemCheckChangeListener != null) {
                    itemCheckChangeListener!!.onItemCheckedChange(imp.id, index)
                }
                notifyItemChanged(check)
                notifyItemChanged(this.index)
            }
        } else if (cancelAble) {
            this.index = -1
            // Choosing the selected row again clears it only while cancelAble is true, and the
            // listener is not called.
            notifyItemChanged(index)
        }

    }

    override fun convert(helper: BaseViewHolder, item: ClassImp) {
        val textView = helper.getView<TextView>(R.id.tvTitle)
        when (item) {
            is ClassGroup -> {
                LogUtils.e("1===shuju=====" + item.name)
                // Names are trimmed before display, and a null name passes null to the view.
                helper.setText(R.id.tv_group, item.name?.trim())
            }
            is ClassType -> {
                LogUtils.e("2===shuju=====" + item.name)
                helper.setText(R.id.tvTitle, item.name?.trim())
                textView.text = item.name?.trim()
                helper.setTextColor(
                    R.id.tvTitle,
                    if (helper.position == index) 0xFF0A93FF.toInt() else 0xFF444444.toInt()
                )
                // Background drawables are only applied for the default class_name layout.
                if (itemLayoutId == R.layout.class_name) {
                    helper.setBackgroundRes(
                        R.id.tvTitle,
                        if (helper.position == index) R.drawable.bg_active_class_type else R.drawable.bg_class_type
                    )
                }
            }
        }

    }

    /**
     * This matches getID() on headers as well as entries, so a header with the same ID is returned
     * if it comes first.
     */
    fun getPosition(type_id: Int): Int {
        mData.forEachIndexed { index, classType ->
            if (classType.getID() == type_id) {
                return index
            }
        }
        return -1
    }

}
