/*
 * Taps rows on the pickers' wheels and reads the result each picker returns through tv_sure.
 * CityPicker2 returns province, city and area codes joined by underscores, and it closes with a
 * toast when nothing is cached. CityPicker returns the area code alone, or the city's code when
 * only a city is chosen, and choosing a province again takes its city back to the first one.
 */
package com.norrinix.ykt.wiget.address

import android.app.Activity
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.contrarywind.view.WheelView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.net.Net
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The region pickers: CityPickerActivity2 from the cached configs, CityPickerActivity from its asset. */
@RunWith(RobolectricTestRunner::class)
class CityPickerActivityTest : AppTestBase() {

    /** Taps the row [rows] below the middle one of the picker's wheel [id]. */
    private fun pick(page: Activity, id: Int, rows: Int) {
        val wheel = page.findViewById<WheelView>(id)
        // The row height is 16sp text times 2.2 line spacing. At a scaled density of 1 that is
        // 35.2 px, so rows = 1 taps 35.2 px below the centre.
        val row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, wheel.resources.displayMetrics) * 2.2f
        // The middle row is the selected one, so the y offset counts rows from it; a negative
        // count goes up.
        val y = wheel.height / 2f + rows * row
        // A DOWN followed by an UP at the same point is read by the wheel as a tap on that row.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            wheel.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, wheel.width / 2f, y, 0))
        }
    }

    private fun chosen(page: Activity): List<String?> {
        page.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // result holds the codes and address holds the names separated by spaces.
        return shadowOf(page).resultIntent.let { listOf(it.getStringExtra("result"), it.getStringExtra("address")) }
    }

    @Test
    fun theCachedRegionsGiveProvinceCityAndAreaCodesAndNames() {
        // The cached province is cleared so the picker must read the configs saved below, or find
        // none.
        App.province = null
        // The configs are fetched with a blocking call and cached before the picker opens.
        App.saveConfigs(1f, Net.getInstance().apiService.getConfigs(0f).toBlocking().first().data)
        val page = open(CityPickerActivity2::class.java)
        // One row down on the area wheel moves from the first area of Beijing to Haidian.
        pick(page, R.id.wheelview3, 1)
        assertEquals(listOf("110000_110100_110108", "北京市 北京市 海淀区"), chosen(page))
        val other = open(CityPickerActivity2::class.java)
        // One row down on the province wheel gives Shanghai, along with its first city and first
        // area.
        pick(other, R.id.wheelview1, 1)
        assertEquals(listOf("310000_310100_310115", "上海市 上海市 浦东新区"), chosen(other))
    }

    @Test
    fun withNoCachedRegionsThePickerSaysSoAndCloses() {
        App.province = null
        val page = open(CityPickerActivity2::class.java)
        waitForToast("缓存数据出错")
        assertTrue(page.isFinishing)
    }

    @Test
    fun theBundledRegionsGiveTheAreaCodeOrTheCitysForAWholeCity() {
        val page = open(CityPickerActivity::class.java)
        pick(page, R.id.wheelview3, 1)
        assertEquals(listOf("110108", "北京市 北京市 海淀区"), chosen(page))
        val city = open(CityPickerActivity::class.java)
        // Two rows down gives Guangdong, and one row down on the city wheel gives Shenzhen. The
        // result is the city's code, and the address has two parts.
        pick(city, R.id.wheelview1, 2)
        pick(city, R.id.wheelview2, 1)
        assertEquals(listOf("440300", "广东省 深圳市"), chosen(city))
    }

    @Test
    fun anotherProvinceAfterALaterCityGivesItsFirstCity() {
        val page = open(CityPickerActivity::class.java)
        pick(page, R.id.wheelview1, 2)
        pick(page, R.id.wheelview2, 1)
        // Going back two rows to Beijing resets the city wheel to its first city, so the area is
        // that city's first area, Chaoyang.
        pick(page, R.id.wheelview1, -2)
        assertEquals(listOf("110105", "北京市 北京市 朝阳区"), chosen(page))
    }
}
