/*
 * Lists a group's documents by title, each with an icon picked from its format_type.
 */
package com.norrinix.ykt.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.DocumentBean

class DocumentChildAdapter(data: MutableList<DocumentBean>?) : BaseQuickAdapter<DocumentBean, BaseViewHolder>(R.layout.item_document_child, data){



    override fun convert(helper: BaseViewHolder, item: DocumentBean) {
        helper.setText(R.id.tv_title, item.name)
        val view = helper.getView<ImageView>(R.id.iv_type)
        // Codes 1 to 4 pick the word, ppt, excel and pdf icons; any other code leaves the
        // background as it was on the recycled view.
        when(item.format_type){
            1->view.setBackgroundResource(R.mipmap.word)
            2->view.setBackgroundResource(R.mipmap.ppt)
            3->view.setBackgroundResource(R.mipmap.excel)
            4->view.setBackgroundResource(R.mipmap.pdf)
        }
    }



}
