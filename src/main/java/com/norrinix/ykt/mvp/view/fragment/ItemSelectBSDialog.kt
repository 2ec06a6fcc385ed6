package com.norrinix.ykt.mvp.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrinix.R
import com.norrinix.ykt.net.bean.BSDItem

/**
 * 一个底部弹出选择框
 */
class ItemSelectBSDialog<T : BSDItem>(var adapter: BaseQuickAdapter<T, BaseViewHolder>? = null, var clickCallBack: BaseQuickAdapter.OnItemClickListener? = null) :
    BottomSheetDialogFragment() {

    var v: View? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_select_item, container, false)
        // Items are shown in a vertical list, the LinearLayoutManager default.
        v?.findViewById<RecyclerView>(R.id.recycler)?.layoutManager =
            LinearLayoutManager(requireContext())
        // The adapter and click callback come from the constructor, not arguments, so a dialog
        // that the system recreates has neither and closes. Each new view reattaches
        // clickCallBack before binding the adapter to the list.
        if (adapter == null) dismiss()
        adapter?.setOnItemClickListener(clickCallBack)
        v?.findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        return v
    }
}
