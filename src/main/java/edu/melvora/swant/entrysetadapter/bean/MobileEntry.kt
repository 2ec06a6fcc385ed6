/*
 * Phone row on MultiEntry, adding strict and multi flags with fluent setters.
 */
package edu.melvora.swant.entrysetadapter.bean

class MobileEntry : MultiEntry {
    constructor(type: Int) : super(type)

    var strict = true
    fun strict(b: Boolean): MobileEntry {
        strict = b
        return this
    }

    var multi = true
    fun multi(multi: Boolean): MobileEntry {
        this.multi = multi
        return this
    }

    override fun toString(): String {
        // Needs values set by commitKeys. With two or more values it prints the first two,
        // space-separated.
        return if (values!!.size > 1) {
            "${values!![0]} ${values!![1]}"
        } else {
            "${value!![0]}"
        }
    }
}
