/*
 * List item with no data that always reports adapter view type 0.
 */
package edu.melvora.swant.entrysetadapter.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class DeliverEntry : MultiItemEntity {
    override fun getItemType(): Int {
        return 0
    }
}
