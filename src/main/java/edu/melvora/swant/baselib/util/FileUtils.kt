package edu.melvora.swant.baselib.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException
import java.text.DecimalFormat

/**
 * Files and sizes. A sizeType picks the unit of a returned size: 1 B, 2 KB, 3 MB, 4 GB.
 */
object FileUtils {

    fun getExternalPhotoCacheDir(context: Context): File =
        File(context.externalCacheDir ?: context.cacheDir, "photo").apply { mkdirs() }

    /**
     * A content uri from the app's file provider (authority <package>.provider) on Android 7 and
     * later, where other apps may not read file uris; a file uri before that.
     */
    fun parUri(context: Context, file: File?): Uri? {
        if (file == null) return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        else Uri.fromFile(file)
    }

    @JvmStatic
    fun deleteFile(path: String?): Boolean = path != null && File(path).delete()

    fun readFile(file: File): String? = try {
        file.readText()
    } catch (e: IOException) {
        null
    }

    fun writeByteArrayToFile(bytes: ByteArray, dir: String, fileName: String) {
        File(dir).mkdirs()
        File(dir, fileName).writeBytes(bytes)
    }

    /**
     * Free space on the external storage.
     */
    fun getAvailInfo(sizeType: Int): Double = convert(Environment.getExternalStorageDirectory().freeSpace, sizeType)

    /**
     * Size of a file, or of everything in a folder; 0 when the path is missing.
     */
    fun getFileOrFilesSize(path: String?, sizeType: Int): Double =
        convert(if (path.isNullOrEmpty()) 0 else getFolderSize(File(path)), sizeType)

    fun getFolderSize(file: File): Long = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    /**
     * e.g. 1536 gives "1.50KB".
     */
    fun getSizeString(size: Long): String {
        val format = DecimalFormat("0.00")
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> format.format(size / 1024.0) + "KB"
            size < 1024 * 1024 * 1024 -> format.format(size / 1024.0 / 1024) + "MB"
            else -> format.format(size / 1024.0 / 1024 / 1024) + "GB"
        }
    }

    /**
     * Rounded to two decimals.
     */
    private fun convert(size: Long, sizeType: Int): Double {
        var value = size.toDouble()
        repeat(sizeType - 1) { value /= 1024 }
        return Math.round(value * 100) / 100.0
    }
}
