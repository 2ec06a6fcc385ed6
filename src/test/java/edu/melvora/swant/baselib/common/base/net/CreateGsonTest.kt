/*
 * Checks how createGson reads loose JSON into Bean. It turns numbers sent as text into numbers and
 * a number into a string. It turns empty strings, nulls, booleans and text that is not a number
 * into 0 or "", and a bad value does not stop the rest of the parse.
 */
package edu.melvora.swant.baselib.common.base.net

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateGsonTest {
    /**
     * The defaults are -1 or null, so a result of 0 or "" shows the parser wrote that value and
     * did not just leave the default.
     */
    class Bean(val id: Int = -1, val price: Float = -1f, val name: String? = null, val next: Int = -1)

    private fun read(json: String) = createGson().fromJson(json, Bean::class.java)

    @Test
    fun numbersSentAsTextAreRead() {
        val bean = read("""{"id":"12","price":"9.5","name":7,"next":3}""")
        assertEquals(12, bean.id)
        assertEquals(9.5f, bean.price)
        assertEquals("7", bean.name)
        assertEquals(3, bean.next)
    }

    @Test
    fun emptyStringsNullsAndBooleansBecomeZeroOrEmpty() {
        val bean = read("""{"id":"","price":null,"name":null,"next":true}""")
        assertEquals(0, bean.id)
        assertEquals(0f, bean.price)
        assertEquals("", bean.name)
        assertEquals(0, bean.next)
    }

    @Test
    fun textThatIsNoNumberBecomesZeroAndTheParseGoesOn() {
        val bean = read("""{"id":"abc","price":"x1","next":4}""")
        assertEquals(0, bean.id)
        assertEquals(0f, bean.price)
        // next is read after two bad values, which shows the parse went on past them.
        assertEquals(4, bean.next)
    }
}
