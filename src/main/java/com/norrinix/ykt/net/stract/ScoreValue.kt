/*
 * A CodeName carrying an array of entries; commitable asks each entry's pass in turn, and clone
 * gives the copy its own entries.
 */
package com.norrinix.ykt.net.stract

import android.text.TextUtils

import com.norrinix.ykt.net.bean.CodeName

open class ScoreValue : CodeName(), Cloneable {

    class Entry : Cloneable {
        var key: String? = null
        var value: String? = null
        var commit: String? = null
        var hint: String? = null
        var required: Int = 0
        /**
         * Fails only when required is 1 and commit is null or empty; any other required value
         * passes.
         */
        fun pass(): Boolean {
            if (required == 1 && TextUtils.isEmpty(commit))
                return false
            return true
        }

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Entry {
            return super.clone() as Entry
        }
    }

    var entries: Array<Entry>? = null

    fun commitable(): Boolean {
        // Throws if entries is null; an empty array returns true.
        for (entry in entries!!) {
            if (!entry.pass())
                return false
        }
        return true
    }

    override fun toString(): String {
        return cnname!!
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): ScoreValue {
        val value = super.clone() as ScoreValue
        // Cloning each Entry means edits to the copy's entries leave this object's untouched.
        val entries = this.entries?.let { src -> Array<Entry>(src.size, { src[it].clone() }) }
        value.entries = entries
        return value
    }
}
