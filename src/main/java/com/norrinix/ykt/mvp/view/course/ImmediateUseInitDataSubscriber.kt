/*
 * Handles the reply to the coupon item-list request from ImmediateUseActivity. A non-null reply
 * whose list has entries appends the items to the activity's data. It then creates the adapter
 * over that list, attaches it with a vertical linear layout to the recycler, and opens the detail
 * screen for a tapped row. A null reply or null data leaves the screen unchanged; an empty list
 * does the same.
 */
package com.norrinix.ykt.mvp.view.course

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrinix.R
import com.norrinix.ykt.adapter.SearchAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.PageBean
import com.norrinix.ykt.net.stract.SearchListBean

class ImmediateUseInitDataSubscriber(private val activity: ImmediateUseActivity) :
    NESubscriber<BR<PageBean<SearchListBean>>>(activity) {

    override fun onStart() {
        super.onStart()
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    override fun onSuccess(t: BR<PageBean<SearchListBean>>?) {
        if (t?.data != null) {
            if (t.data?.list?.size!! > 0) {
                // Items are appended, so the adapter shares the same list and click positions
                // index into it directly.
                activity.data.addAll(t.data?.list!!)
                activity.useAdapter = SearchAdapter(activity.data)
                activity.useAdapter.bindToRecyclerView(activity.findViewById<RecyclerView>(R.id.useRecycler))
                activity.findViewById<RecyclerView>(R.id.useRecycler).layoutManager = LinearLayoutManager(activity.mContext)
                activity.findViewById<RecyclerView>(R.id.useRecycler).adapter = activity. useAdapter
                // A tap starts CourseDetaliActivity with the row's id as "course_id" and its type
                // as "type".
                activity.useAdapter.setOnItemClickListener { adapter, view, position ->
                    activity.startActivity(
                        Intent(activity.mContext, CourseDetaliActivity::class.java).putExtra(
                            "course_id",
                            activity.data[position].id
                        ).putExtra("type", activity.data[position].type)

                    )
                }
            }
        }
    }

    override fun onError(e: Throwable?) {
        super.onError(e)
    }
}
