/*
 * Wraps a MessageType with optional values kept in a Bundle under fixed keys; put returns the
 * event itself so calls chain, and string reads the stored string back.
 */
package com.norrinix.ykt.wiget

import android.os.Bundle

private const val KEY_BOOL = "key_bool"
private const val KEY_INT = "key_int"
private const val KEY_PARCELABLE = "key_parcelable"
private const val KEY_SERIALIZABLE = "key_serializable"
private const val KEY_STRING = "key_string"

/**
 * An EventBus message of a given type, optionally carrying a value.
 */
class MessageEvent(val type: MessageType) {
    private val values = Bundle()

    val string: String? get() = values.getString(KEY_STRING)

    fun put(value: String) = apply { values.putString(KEY_STRING, value) }

    fun put(value: Int) = apply { values.putInt(KEY_INT, value) }
}
