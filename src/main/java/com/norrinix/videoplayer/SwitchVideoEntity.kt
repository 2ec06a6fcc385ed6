/*
 * Pairs a display name with an optional URL; toString returns only the name.
 */
package com.norrinix.videoplayer

class SwitchVideoEntity(var name: String, var url: String?) {
    override fun toString(): String {
        return name
    }
}
