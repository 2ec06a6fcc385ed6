/*
 * Entry whose value is built from several submitted fields named by commit_keys. commitKeys() must
 * run first: it sets the keys and a fresh values list that insertInfo and getMap rely on.
 * insertInfo reads a map of field values, sets the displayed h_value and, for TEL entries only,
 * collects the values; getMap pairs them back with their keys.
 */
package edu.melvora.swant.entrysetadapter.bean

import com.norrinix.ykt.Const
import edu.melvora.swant.baselib.util.SUtil

open class MultiEntry : EditableEntry {
    constructor(type: Int) : super(type)

    fun commitKeys(keys: Array<String>): MultiEntry {
        commit_keys = keys
        values = ArrayList()
        return this
    }

    open var commit_keys: Array<String>? = null
    open var values: ArrayList<String>? = null
    fun insertInfo(apply: HashMap<String, String>) {
        // If any key is missing from apply, nothing changes.
        for (key in commit_keys!!) {
            if (apply[key] == null) {
                return
            }
        }
        val sb = StringBuffer()
        // Keys with an empty value are skipped. Non-TEL example: keys a and b with values x and y
        // give h_value "x y ", with the trailing space kept.
        for (key in commit_keys!!) {
            if (apply.keys.contains(key)) {
                val value = apply[key]
                if (SUtil.isEmpty(value)) {
                    continue
                }
                sb.append(value).append(" ")
                if (type == Const.ORDER.TEL) {
                    // values is not cleared here, so repeated calls append to it; commitKeys
                    // resets it.
                    values?.add(value!!)
                }
            }
        }
        val s = sb.toString()
        if (sb.isNotEmpty()) {
            if (type == Const.ORDER.TEL) {
                // A lone value (a phone without country code) is shown whole. If the first value
                // contains "86", shows the second value. Otherwise it drops the first two
                // characters and the trailing space, e.g. "00852 555 " gives "852 555".
                h_value = if (values!!.size == 1 || values!![0].contains("86")) {
                    values!!.getOrNull(1) ?: values!![0]
                } else {
                    s.substring(2, s.length - 1)
                }
            } else {
                h_value = s
            }
        }
    }

    fun getMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        val keys = commit_keys
        val vals = values
        if (keys != null && vals != null) {
            // Pairs are made only when the counts match, so non-TEL entries or skipped empty
            // values yield an empty map.
            if (keys.size == vals.size) {
                for (i in keys.indices) {
                    if (vals[i] != null) {
                        map[keys[i]] = vals[i]
                    } else {
                        map[keys[i]] = ""
                    }
                }
            }
        }
        return map
    }
}
