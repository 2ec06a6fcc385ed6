package com.norrinix.ykt.wiget

/**
 * Keys for values carried with a message, one per value type.
 */
private const val KEY_BOOL = "key_bool"
private const val KEY_INT = "key_int"
private const val KEY_PARCELABLE = "key_parcelable"
private const val KEY_SERIALIZABLE = "key_serializable"
private const val KEY_STRING = "key_string"
