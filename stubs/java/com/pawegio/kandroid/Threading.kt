// Stand-in for kandroid's runOnUiThread: runs the action on the main looper.
package com.pawegio.kandroid

import android.os.Handler
import android.os.Looper

fun runOnUiThread(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post { action() }
}
