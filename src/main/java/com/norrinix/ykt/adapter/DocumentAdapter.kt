/*
 * Shows document groups, each as a titled row holding a nested vertical list of that group's
 * documents, with a fresh DocumentChildAdapter built on every bind. Tapping a document opens
 * BaiduDocViewActivity with that document's id and name as extras.
 */
package com.norrinix.ykt.adapter

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.mvp.view.BaiduDocViewActivity
import com.norrinix.ykt.net.stract.DocumentTopBean

class DocumentAdapter(data: MutableList<DocumentTopBean>?) : BaseQuickAdapter<DocumentTopBean, BaseViewHolder>(R.layout.item_document, data){
    var payPrice = "￥0.00"
    /**
     * Holds only the child adapter of the row bound most recently, since each convert overwrites
     * it.
     */
    lateinit var adapter : DocumentChildAdapter


    override fun convert(helper: BaseViewHolder, item: DocumentTopBean) {
        helper.setText(R.id.tv_title, item.name)
        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerview)
        adapter = DocumentChildAdapter(item.document)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
        // The position is the tapped child row's index, and it is looked up in item.document, the
        // same list given to the child adapter.
        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            mContext.startActivity(Intent(mContext,BaiduDocViewActivity::class.java)
                    .putExtra("id",item.document[position].document_id)
                    .putExtra("name",item.document[position].name))
        })
      }


}
