/*
 * Shows a three-wheel picker for province, city and area, and returns the chosen address to the
 * caller. The city table is read from assets and parsed once into a shared companion field, so
 * later launches reuse it. Picking a province rebuilds the city and area wheels from that
 * province's first city. Picking a city rebuilds only the area wheel. The three index fields track
 * each wheel's position, and confirming reads them to build the result.
 */
package com.norrinix.ykt.wiget.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.norrinix.R
import edu.melvora.swant.baselib.common.base.net.createGson
import edu.melvora.swant.baselib.util.AssetsUtil

class CityPickerActivity : Activity() {
    lateinit var adapter: ArrayWheelAdapter<ProvinceBean>
    lateinit var adapter2: ArrayWheelAdapter<CityBean>
    lateinit var adapter3: ArrayWheelAdapter<CityBean>
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the slide-from-bottom animation is set as the activity
        // opens.
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_bottom)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_picker)

        // Skips the asset read and JSON parse once the companion field holds a parsed table.
        if (citys == null) {
            val json = AssetsUtil.getJson(this, "citys.json")
            citys = createGson().fromJson<ChinaCitysBean>(json, ChinaCitysBean::class.java)
        }

        citys!!.data!!.asMap()
        findViewById<WheelView>(R.id.wheelview1).setCyclic(false)
        findViewById<WheelView>(R.id.wheelview2).setCyclic(false)
        findViewById<WheelView>(R.id.wheelview3).setCyclic(false)


        adapter = ArrayWheelAdapter(citys!!.data!!.province)

        findViewById<WheelView>(R.id.wheelview1).setAdapter(adapter)
        // The initial wheels show province 0 and that province's first city, so the table needs at
        // least one province and each province at least one city, or the [0] lookups throw.
        adapter2 = ArrayWheelAdapter(citys!!.data!!.getCitys(citys!!.data!!.province[0]))

        findViewById<WheelView>(R.id.wheelview2).setAdapter(adapter2)
        adapter3 = ArrayWheelAdapter(citys!!.data!!.getAreas(citys!!.data!!.getCitys(citys!!.data!!.province[0])!![0]))

        findViewById<WheelView>(R.id.wheelview3).setAdapter(adapter3)

        // The city and area indexes reset to 0 because the new lists may be shorter and the old
        // positions could fall outside them.
        findViewById<WheelView>(R.id.wheelview1).setOnItemSelectedListener {
            index1 = it
            index2 = 0
            index3 = 0
            adapter2 = ArrayWheelAdapter(citys!!.data!!.getCitys(citys!!.data!!.province[it]))

            findViewById<WheelView>(R.id.wheelview2).setAdapter(adapter2)
            findViewById<WheelView>(R.id.wheelview2).setCurrentItem(0)
            adapter3 = ArrayWheelAdapter(citys!!.data!!.getAreas(citys!!.data!!.getCitys(citys!!.data!!.province[it])!![0]))

            findViewById<WheelView>(R.id.wheelview3).setAdapter(adapter3)
            findViewById<WheelView>(R.id.wheelview3).setCurrentItem(0)
        }

        findViewById<WheelView>(R.id.wheelview2).setOnItemSelectedListener {
            index2 = it
            index3 = 0
            // The province comes from the stored index1, since this listener only receives the
            // city position.
            adapter3 = ArrayWheelAdapter(citys!!.data!!.getAreas(citys!!.data!!.getCitys(citys!!.data!!.province[index1])!![it]))

            findViewById<WheelView>(R.id.wheelview3).setAdapter(adapter3)
            findViewById<WheelView>(R.id.wheelview3).setCurrentItem(0)
        }
        findViewById<WheelView>(R.id.wheelview3).setOnItemSelectedListener {
            index3 = it
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }

        // Provinces A, city B and area C give "A B C"; if the area is "全部区域" the text is just "A
        // B".
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val intent = Intent().putExtra(
                "address",
                adapter.getItem(index1).toString() +
                        " " + adapter2.getItem(index2) +
                        if (adapter3.getItem(index3).toString() == "全部区域")
                            ""
                        else
                            " " + adapter3.getItem(index3)
            )
            // "全部区域" (whole city) falls back to the city's code
            setResult(
                Activity.RESULT_OK,
                intent.putExtra("result", if (adapter3.getItem(index3).toString() == "全部区域") (adapter2.getItem(index2) as CityBean).code else (adapter3.getItem(index3) as CityBean).code)
            )
            finish()
        }
    }


    /**
     * These start at 0 to match the first item each wheel shows; they are not saved if the
     * activity is recreated.
     */
    var index1 = 0
    var index2 = 0
    var index3 = 0
    companion object {
        /**
         * Kept in the companion object, so it is shared by every instance for the life of the
         * process.
         */
        var citys: ChinaCitysBean? = null
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return super.onCreateView(name, context, attrs)
    }


    override fun onDestroy() {
        // Sets the transition animation as the activity is destroyed.
        overridePendingTransition(R.anim.exit_to_bottom, R.anim.enter_from_bottom)

        super.onDestroy()
    }

}
