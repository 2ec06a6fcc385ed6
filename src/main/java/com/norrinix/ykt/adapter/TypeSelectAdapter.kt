/*
 * Single-choice list of ClassType items drawn in one of two layouts. index holds the selected
 * adapter position, with -1 meaning none. setIndex changes it, tells the listener and refreshes
 * the affected rows. convert marks a row as selected when its position equals index. getPosition
 * turns an id into the position that setIndex expects.
 */
package com.norrinix.ykt.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.ClassType

class TypeSelectAdapter(data: MutableList<ClassType?>?) :
    BaseMultiItemQuickAdapter<ClassType, BaseViewHolder>(data) {
    private var itemCheckChangeListener: itemCheckedListener? = null

    fun getItemCheckChangeListener(): itemCheckedListener? {
        return itemCheckChangeListener
    }

    fun setItemCheckChangeListener(itemCheckChangeListener: itemCheckedListener?) {
        this.itemCheckChangeListener = itemCheckChangeListener
    }

    var index: Int = -1

    /**
     * init sets this to true, so choosing the selected row again clears it unless a caller sets
     * this to false.
     */
    var cancelAble: Boolean = false

    init {
        addItemType(0, R.layout.item_type_select)
        addItemType(1, R.layout.item_type_select_1)
        cancelAble = true
    }

    /**
     * The method has an empty default body, so an implementer can leave it out.
     */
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
        // Example: with index 2, setIndex(5) stores 5, calls the listener with mData[5].id and 5,
        // and refreshes rows 2 and 5. setIndex(null) stores -1 and calls no listener.
        if (index == null || check != index) {
            this.index = index ?: -1
            if (index != null && itemCheckChangeListener != null) {
                // mData[index] throws for a position outside the list, and this happens before any
                // row is refreshed.
                itemCheckChangeListener!!.onItemCheckedChange(mData[index].id, index)
            }
            notifyItemChanged(check)
            notifyItemChanged(this.index)
        } else if (cancelAble) {
            // The listener is not called on deselection, so it never learns that the choice was
            // cleared.
            this.index = -1
            notifyItemChanged(index)
        }

    }

    override fun convert(helper: BaseViewHolder, item: ClassType) {
        if (item.itemType == 0) {
            helper.setText(R.id.cb, item.name)
            helper.setChecked(R.id.cb, helper.position == index)
        } else if (item.itemType == 1) {
            helper.setText(R.id.tvTitle, item.name)
            helper.setTextColor(
                R.id.tvTitle,
                if (helper.position == index) 0xFF0A93FF.toInt() else 0xFF444444.toInt()
            )
            // The row loads select_icon while it is selected and icon otherwise.
            Glide.with(mContext)
                .load(if (helper.position == index) item.select_icon else item.icon)
                .into(helper.getView<ImageView>(R.id.ivIcon))
        }
    }

    /**
     * The first item with a matching id wins, and -1 is returned when nothing matches.
     */
    fun getPosition(type_id: Int): Int {
        mData.forEachIndexed { index, classType ->
            if (classType.id == type_id) {
                return index
            }
        }
        return -1
    }

}
