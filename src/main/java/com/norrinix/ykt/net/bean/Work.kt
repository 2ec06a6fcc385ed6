/*
 * Holds one work-history entry that a multi-item list adapter can show and that can be serialized.
 * It converts to and from a string map, where the position property uses the key
 * "playing_position" in both directions.
 */
package com.norrinix.ykt.net.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class Work : MultiItemEntity, Serializable {

    var id: Int = 0

    /**
     * Each getter of this kind returns "" instead of null, so the !! calls in toHashMap cannot
     * fail.
     */
    var company_name: String? = null
        get() = if (field == null) "" else field

    var start_date: String? = null
        get() = if (field == null) "" else field

    var end_date: String? = null
        get() = if (field == null) "" else field

    var position: String? = null
        get() = if (field == null) "" else field

    var phone: String? = null
        get() = if (field == null) "" else field

    /**
     * All five keys are always present; a field that was never set is sent as "".
     */
    fun toHashMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["company_name"] = company_name!!
        map["start_date"] = start_date!!
        map["end_date"] = end_date!!
        map["playing_position"] = position!!
        map["phone"] = phone!!
        return map
    }

    /**
     * Returns a fixed view type, so the adapter puts every Work under the same type.
     */
    override fun getItemType(): Int {
        return 4
    }

    companion object {

        /**
         * If the "id" key is present, its value must be an integer string, or toInt throws
         * NumberFormatException. Keys that are missing leave the field null, which its getter
         * reads as "".
         */
        fun createfromMap(map: HashMap<String, String>): Work {
            val work = Work()
            if (map.keys.contains("id")) {
                work.id = map["id"]!!.toInt()
            }
            work.company_name = map["company_name"]
            work.start_date = map["start_date"]
            work.end_date = map["end_date"]
            work.position = map["playing_position"]
            work.phone = map["phone"]
            return work
        }
    }
}
