/*
 * Shows a three-wheel province, city and area picker built from the cached App.province list, and
 * closes at once with a toast if that cache is null or empty. Each wheel has its own
 * MyWheelAdapter. Picking a province rebuilds the city and area wheels, and picking a city
 * rebuilds the area wheel. A single "全部区域" placeholder stands in when a city has no areas. index1
 * to index3 track the current picks, and the confirm button turns them into an "address" text and
 * a "result" code string for the caller.
 */
package com.norrinix.ykt.wiget.address

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View

import com.jaeger.library.StatusBarUtil
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.net.bean.City
import com.norrinix.ykt.net.bean.CodeName
import com.norrinix.ykt.net.stract.Province
import com.norrinix.ykt.wiget.citypicker2.MyWheelAdapter

import edu.melvora.swant.baselib.common.base.BaseActivity
import kotlinx.android.synthetic.main.activity_city_picker.*

class CityPickerActivity2 : BaseActivity() {
    override fun initStatusBar() {
        StatusBarUtil.setTranslucent(this)
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }

    // The listeners and the confirm button share these positions. Each one returns to 0 when a
    // wheel above it changes, so it stays inside the list of the adapter it indexes.
    var index1 = 0
    var index2 = 0
    var index3 = 0

    lateinit var adapter: MyWheelAdapter<Province>

    lateinit var adapter2: MyWheelAdapter<com.norrinix.ykt.net.bean.City>

    lateinit var adapter3: MyWheelAdapter<CodeName>

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation is set before super.onCreate, so it applies to this screen opening.
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_picker)
        wheelview1.isCyclic = false
        wheelview2.isCyclic = false
        wheelview3.isCyclic = false
        // Every later step reads App.province at index 0 or at a chosen index, so a missing or
        // empty cache has to end the screen before any adapter is built.
        if (App.province == null || App.province?.size == 0) {
            showToast("缓存数据出错", R.drawable.toast_faild)
            finish()
            return
        }


        adapter = MyWheelAdapter(App.province as List<Province>)
        wheelview1.adapter = adapter


        adapter2 = MyWheelAdapter(App.province?.get(0)?.city as List<com.norrinix.ykt.net.bean.City>)
        wheelview2.adapter = adapter2


        var listCodeName = App.province?.get(0)?.city?.get(0)?.area
        // The area wheel never gets an empty list. MyWheelAdapter.getItem clamps to data[0] or
        // data[size-1], and either read would fail on an empty list.
        if (listCodeName==null||listCodeName.isEmpty())
            listCodeName= arrayListOf(CodeName("全部区域"))

        adapter3 = MyWheelAdapter(listCodeName)
        wheelview3.adapter = adapter3

        // A new province rebuilds the city wheel with its first city's areas; index2 and
        // index3 return to the first item.
        wheelview1.setOnItemSelectedListener {
            index1 = it
            index2 = 0
            index3 = 0
            adapter2 = MyWheelAdapter(App.province?.get(it)?.city as java.util.ArrayList<com.norrinix.ykt.net.bean.City>)
            wheelview2.adapter = adapter2
            wheelview2.currentItem = 0

            var areaList = App.province?.get(it)?.city?.get(0)?.area

            if (areaList==null||areaList.isEmpty())
                areaList= arrayListOf(CodeName("全部区域"))

            adapter3 = MyWheelAdapter(areaList)
            wheelview3.adapter = adapter3
            wheelview3.currentItem = 0
        }

        wheelview2.setOnItemSelectedListener {
            index2 = it
            index3 = 0
            // index1 is read here, not a fresh value, so the areas come from the province that is
            // currently chosen.
            var areaList2 = App.province?.get(index1)?.city?.get(index2)?.area
            if (areaList2==null||areaList2.isEmpty()){
                areaList2= arrayListOf(CodeName("全部区域"))
            }
            adapter3 = MyWheelAdapter(areaList2)
            wheelview3.adapter = adapter3
            wheelview3.currentItem = 0
        }

        wheelview3.setOnItemSelectedListener {
            index3 = it
        }

        tv_cancel.setOnClickListener {
            finish()
        }

        // For example, say the picks print as P and C, with codes 11 and 1101, and the area is the
        // placeholder. Then address is "P C" and result is "11_1101". With a real area D whose
        // code is 110101, they become "P C D" and "11_1101_110101".
        tv_sure.setOnClickListener {
            val intent = Intent()
            setResult(
                    RESULT_OK,
                    intent.putExtra("address", adapter.getItem(index1).toString() + " " + adapter2.getItem(index2).toString() + if (adapter3.getItem(index3).toString() == "全部区域") "" else " " + adapter3.getItem(index3).toString())
                            .putExtra("result", "${(adapter.getItem(index1) as Province).code}_${(adapter2.getItem(index2) as com.norrinix.ykt.net.bean.City).code}${if (adapter3.getItem(index3).toString() == "全部区域") "" else "_" + (adapter3.getItem(index3) as CodeName).code}")
            )
            finish()
        }

    }

    override fun onDestroy() {
        // Swaps the two animation resources on the way out, so the screen leaves with the reverse
        // transition.
        overridePendingTransition(R.anim.exit_to_bottom, R.anim.enter_from_bottom);
        super.onDestroy()
    }
}
