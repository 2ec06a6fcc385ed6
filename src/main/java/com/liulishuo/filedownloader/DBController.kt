/*
 * Keeps download task records in SQLite, in one table written by addTask and a second written by
 * addDownloadedTask, both created by DBOpenHelper. Each record is a DownloadDBModel whose id comes
 * from FileDownloadUtils.generateId over url and path, and since id is the primary key, that pair
 * keys the row. getAllTasks reads either table back by name.
 */
package com.liulishuo.filedownloader

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

import com.liulishuo.filedownloader.util.FileDownloadUtils

class DBController(context: Context?) {
    /**
     * Opened writable once when the controller is built and shared by every method; it is not
     * closed here.
     */
    private val db: SQLiteDatabase = DBOpenHelper(context).writableDatabase
    /**
     * tableName goes straight into the SQL text, so callers pass TABLE_NAME or DONE_TABLE_NAME.
     */
    fun getAllTasks(tableName: String): List<DownloadDBModel> {
        val c = db.rawQuery("SELECT * FROM $tableName", null)
        val list: MutableList<DownloadDBModel> = ArrayList()
        try {
            // Walks from the last row back to the first, so the list comes out in the reverse of
            // the cursor order.
            if (c.moveToLast()) {
                do {
                    // Only these eight columns are read; isAudio and hd keep their defaults of
                    // false and 0.
                    val downloadDBModel = DownloadDBModel()
                    downloadDBModel.id = c.getInt(c.getColumnIndex(DownloadDBModel.DOWNLOAD_ID))
                    downloadDBModel.course_id =
                        c.getString(c.getColumnIndex(DownloadDBModel.COURSE_ID))
                    downloadDBModel.lecture_id =
                        c.getString(c.getColumnIndex(DownloadDBModel.LECTURE_ID))
                    downloadDBModel.course_name =
                        c.getString(c.getColumnIndex(DownloadDBModel.COURSE_NAME))
                    downloadDBModel.title = c.getString(c.getColumnIndex(DownloadDBModel.TITLE))
                    downloadDBModel.url = c.getString(c.getColumnIndex(DownloadDBModel.URL))
                    downloadDBModel.path = c.getString(c.getColumnIndex(DownloadDBModel.PATH))
                    downloadDBModel.total_size =
                        c.getString(c.getColumnIndex(DownloadDBModel.TOTAL_SIZE))
                    list.add(downloadDBModel)
                } while (c.moveToPrevious())
            }
        } finally {
            c.close()
        }
        return list
    }

    /**
     * Stores course and lecture ids, while isAudio stays false and hd 0. Returns null for an empty
     * url or path, or when insert reports -1, which includes a second add of the same url and
     * path, because their id collides.
     */
    fun addTask(
        title: String?,
        url: String?,
        path: String?,
        course_id: String?,
        lecture_id: String?,
        course_name: String?,
        total_size: String?
    ): DownloadDBModel? {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null
        }
        //id
        val id = FileDownloadUtils.generateId(url, path)
        val downloadDBModel = DownloadDBModel()
        downloadDBModel.id = id
        downloadDBModel.title = title
        downloadDBModel.course_id = course_id
        downloadDBModel.lecture_id = lecture_id
        downloadDBModel.course_name = course_name
        downloadDBModel.url = url
        downloadDBModel.path = path
        downloadDBModel.total_size = total_size

        val rowId = db.insert(TABLE_NAME, null, downloadDBModel.toContentValues())
        return if (rowId != -1L) {
            downloadDBModel
        } else {
            null
        }
    }

    /**
     * Same as the other addTask, but stores the audio flag and hd level instead of course and
     * lecture ids, which stay null.
     */
    fun addTask(
        title: String?,
        url: String?,
        path: String?,
        audio: Boolean,
        hd: Int,
        course_name: String?,
        total_size: String?
    ): DownloadDBModel? {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null
        }
        //id
        val id = FileDownloadUtils.generateId(url, path)
        val downloadDBModel = DownloadDBModel()
        downloadDBModel.id = id
        downloadDBModel.title = title
        downloadDBModel.isAudio = audio
        downloadDBModel.hd = hd
        downloadDBModel.course_name = course_name
        downloadDBModel.url = url
        downloadDBModel.path = path
        downloadDBModel.total_size = total_size

        val rowId = db.insert(TABLE_NAME, null, downloadDBModel.toContentValues())
        return if (rowId != -1L) {
            downloadDBModel
        } else {
            null
        }
    }

    /**
     * Removes the row with this model's id from the first table; if none exists, nothing changes.
     */
    fun deleteTask(downloadDBModel: DownloadDBModel) {
        db.delete(TABLE_NAME, "id=?", arrayOf(downloadDBModel.id.toString()))
    }

    fun deleteDownloadedTask(downloadDBModel: DownloadDBModel) {
        db.delete(DONE_TABLE_NAME, "id=?", arrayOf(downloadDBModel.id.toString()))
    }

    /**
     * Returns null for a null model. Otherwise it replaces an existing row with the same id or
     * inserts a new one, and returns the model unless the write reports -1.
     */
    fun addDownloadedTask(downloadDBModel: DownloadDBModel?): DownloadDBModel? {
        if (downloadDBModel == null) {
            return null
        }
        return if (search_downId(downloadDBModel.id)) {
            val rowId = db.replace(DONE_TABLE_NAME, null, downloadDBModel.toContentValues())
            if (rowId == -1L) {
                null
            } else {
                downloadDBModel
            }
        } else {
            val rowId = db.insert(DONE_TABLE_NAME, null, downloadDBModel.toContentValues())
            if (rowId == -1L) {
                null
            } else {
                downloadDBModel
            }
        }
    }

    /**
     * True when the second table already holds a row with this id.
     */
    private fun search_downId(id: Int): Boolean {
        val c = db.rawQuery("select * from $DONE_TABLE_NAME where id=? ", arrayOf(id.toString()))
        try {
            return if (c.moveToNext()) {
                true
            } else {
                false
            }
        } finally {
            c.close()
        }
    }

    /**
     * Table names also used by DBOpenHelper to create the tables.
     */
    companion object {
        const val TABLE_NAME = "vedio_tasks_manger"
        const val DONE_TABLE_NAME = "downloaded_tasks_manger"
    }
}
