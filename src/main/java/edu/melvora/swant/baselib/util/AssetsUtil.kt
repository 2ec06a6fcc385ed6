package edu.melvora.swant.baselib.util

import android.content.Context

object AssetsUtil {
    /**
     * The whole asset file as UTF-8 text.
     */
    fun getJson(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
