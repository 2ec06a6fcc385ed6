/*
 * Shows course items in a list, built from a JSON string and an integer type carried in the
 * fragment arguments. newInstance packs both into a Bundle, and setArguments parses them back into
 * type and data. onCreateView inflates the layout, then builds the adapter over data, then runs
 * initData.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.norrinix.R
import com.norrinix.ykt.adapter.CourseDetaliAdapter
import com.norrinix.ykt.net.bean.Detial

import edu.melvora.swant.baselib.common.base.BaseFragment
import edu.melvora.swant.baselib.common.base.net.createGson
import edu.melvora.swant.util.LogUtils

class CourseListFragment : BaseFragment() {
    lateinit var adapter: CourseDetaliAdapter
    var v: View? = null
    var type = 1
    var data = ArrayList<Detial>()
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // A null Bundle throws here because of the non-null assertion; a Bundle without the "type"
        // key gives 0.
        type = args?.getInt("type")!!
        // The TypeToken subclass keeps the generic element type, so Gson builds Detial objects.
        data = createGson().fromJson(args?.getString("data"), object : TypeToken<ArrayList<Detial>>() {}.type)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only type is written here; data is not stored in outState.
        outState.putInt("type", type)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_course_detail, container, false)
        initView()
        // initView must run first, because initData uses the lateinit adapter.
        initData()
        return v
    }

    private fun initData() {
        for (i in 0 until data.size) {
            LogUtils.e("titleshuju===========" + data[i].title)
            LogUtils.e("section_numshuju===========" + data[i].video_duration)
        }
        adapter.loadMoreComplete()

    }

    private fun initView() {
        adapter = CourseDetaliAdapter(data, type)
        adapter.bindToRecyclerView(v?.findViewById(R.id.recycler))
        v?.findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(activity)
        v?.findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter

    }

    companion object {
        fun newInstance(jsonList: String, type: Int): CourseListFragment {
            val args = Bundle()
            args.putInt("type", type)
            args.putString("data", jsonList)
            var fragment =
                CourseListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
