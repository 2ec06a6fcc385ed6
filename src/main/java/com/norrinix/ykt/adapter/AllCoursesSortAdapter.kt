package com.norrinix.ykt.adapter

import com.norrinix.ykt.net.bean.ClassImp

/**
 * The category drawer of the course lists: group headers and their categories, the category with
 * id class_id selected at first.
 */
class AllCoursesSortAdapter(data: List<ClassImp>?, itemLayoutId: Int, class_id: Int) : TypeSelectAdapter2(data ?: ArrayList(), itemLayoutId) {
    init {
        index = getPosition(class_id)
    }
}
