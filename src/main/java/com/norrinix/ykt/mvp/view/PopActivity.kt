/*
 * Shows a picker built from MainActivityV2.data, flattened so that group headers and ClassType
 * entries share one grid. Headers fill a whole row and each ClassType fills one of spanCount
 * columns. Tapping a ClassType returns RESULT_OK with its name and id, plus an index that counts
 * only ClassType entries. Taps on headers do nothing.
 */
package com.norrinix.ykt.mvp.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norrinix.R
import com.norrinix.ykt.adapter.TypeSelectAdapter2
import com.norrinix.ykt.net.bean.ClassImp
import com.norrinix.ykt.net.bean.ClassType
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.util.LogUtils

class PopActivity : BaseActivity() {
    var nav_adapter: TypeSelectAdapter2? = null
    var data: ArrayList<ClassImp>? = ArrayList()

    // 设置 网格布局跨度
    var spanCount: Int = 3
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // MainActivityV2.data must already be set before this activity starts, or the !! throws
        // here.
        data = sortAndInsetTitle(
            MainActivityV2.data!!
        )

        // Only logs each entry's name and id. The label is never used to break out.
        kotlin.run breaking@{
            data!!.forEachIndexed { index, any ->
                LogUtils.e(index.toString() + "shuju=========" + data!![index].getNam())
                LogUtils.e("shuju=====" + data!![index].getID())
            }
        }

        setContentView(R.layout.pop_main)
        nav_adapter = TypeSelectAdapter2(data!!, R.layout.class_name)
        nav_adapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item = nav_adapter?.getItem(position)
            // The position is computed for every tap but is only used when the item is a
            // ClassType.
            val carculatePosition = carculatePosition(item?.getID())
            if (item is ClassType) {
                setResult(
                    Activity.RESULT_OK,
                    Intent()
                        .putExtra("index", carculatePosition)
                        .putExtra("name", item.name)
                        .putExtra("id", item.id)
                )
                finish()
            }
        }

        findViewById<RecyclerView>(R.id.recycler).adapter = nav_adapter
        val layoutManager = GridLayoutManager(this, spanCount)
        setSpanCount(layoutManager)
        findViewById<RecyclerView>(
            R.id.recycler
        ).layoutManager = layoutManager
        val iv_close = findViewById<ImageView>(R.id.iv_close)
        iv_close?.setOnClickListener { finish() }
    }

    // 统计下标
    private fun carculatePosition(id: Int?): Int {
        // Headers are skipped, so the result is the item's ordinal among ClassType entries.
        // Example: [H, T(id 5), T(id 7)] with id 7 gives 1. When id is null or not found, the
        // result is the number of ClassType entries minus one, and -1 only when there are none.
        var index = -1;
        data!!.run {
            forEach { data: ClassImp ->
                if (data is ClassType) {
                    index += 1
                    if (id != null && data.id == id)
                        return@run index
                }
            }
        }
        return index
    }

    fun setSpanCount(gridLayoutManager: GridLayoutManager) {
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions past the end of data fall through to a span of 1.
                if (data?.size!! > position) {
                    return if (data?.get(position) is ClassType)//分类占一列，分组标题占满一行
                        1
                     else spanCount
                }
                return 1
            }
        }
    }
}
