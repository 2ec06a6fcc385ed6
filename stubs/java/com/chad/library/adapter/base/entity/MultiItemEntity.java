// Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity: an item that names its own view type, by which
// BaseMultiItemQuickAdapter picks the layout registered for that type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
