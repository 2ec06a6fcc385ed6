/*
 * Writes to Logcat under a fixed default tag, logging the text "null" for missing messages.
 */
package edu.melvora.swant.util

import android.util.Log

object LogUtils {
    private const val TAG = "LogUtils"

    fun e(msg: String?) {
        e(TAG, msg)
    }

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    fun d(msg: String?) {
        Log.d(TAG, msg ?: "null")
    }
}
