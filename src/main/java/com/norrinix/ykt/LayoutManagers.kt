package com.norrinix.ykt

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * For lists that expand and collapse rows in place (LearnFragment): no predictive item animations,
 * which would lay out positions that the data no longer has.
 */
class MyLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations() = false
}

/**
 * For paged lists whose data is cleared and refilled while they scroll: a layout pass that finds
 * the adapter out of step with its data is dropped instead of crashing; the next notify lays out
 * again.
 */
class XLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
        }
    }
}
