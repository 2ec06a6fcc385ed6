/*
 * Holds integer action codes for toast and dialog handling, and a generic response wrapper that
 * Gson fills from JSON.
 */
package edu.melvora.swant.util

import com.google.gson.annotations.SerializedName

val TOAST_SUCCESS_CLOSE = -1
val TOAST_CLOSE = 0
val TOAST = 1
val TOAST_ROUTE = 2
val TOAST_CLOSE_ROUTE = 3
val DIALOG_CLOSE = -2
val DIALOG = 10
val DIALOG_ROUTE = 11
val DIALOG_CLOASE_ROUTE = 12
val DIALOG_CLEAN_MAIN_ROUTE = 20
val DIALOG_CLEAN_MAIN_EXAM_LIST = 21

/**
 * Generic Response class
 */
class BR<T> {
    /**
     * Also accepts the alternate keys, so differently shaped responses land in one field.
     */
    @SerializedName(value = "code", alternate = ["errCode", "flag"])
    internal var code: String? = null

    internal var data: T? = null

    @SerializedName(value = "message", alternate = ["errMsg", "msg"])
    internal var message: String? = null

    internal var status = 0
}
