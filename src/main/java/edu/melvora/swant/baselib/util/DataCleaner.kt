package edu.melvora.swant.baselib.util

import android.content.Context

import java.io.File

/**
 * The app's cache: its internal and external cache folders.
 */
object DataCleaner {

    fun getTotalCacheSize(context: Context): String =
        FileUtils.getSizeString(cacheDirs(context).sumOf { FileUtils.getFolderSize(it) })

    /**
     * Empties both folders and keeps the folders themselves.
     */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)
}
