/*
 * Creates and versions the SQLite file holding the two task tables named in DBController. onCreate
 * builds both with the same ten column names from DownloadDBModel, and onUpgrade handles the move
 * from version 1 to 2.
 */
package com.liulishuo.filedownloader

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DBOpenHelper(context: Context?) : SQLiteOpenHelper(context, DATABASE_NAME, null,
    DATABASE_VERSION) {

    /**
     * id is the INTEGER PRIMARY KEY in both tables, so a second row with the same id is rejected;
     * IF NOT EXISTS leaves an existing table untouched.
     */
    override fun onCreate(db: SQLiteDatabase) {
        var sql = String.format(
                "(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s TINYINT(1),%s TINYINT(3),%s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR )",
                "id",
                DownloadDBModel.LECTURE_ID,
                DownloadDBModel.COURSE_ID,
                DownloadDBModel.AUDIO,
                DownloadDBModel.HD,
                DownloadDBModel.COURSE_NAME,
                DownloadDBModel.TITLE,
                DownloadDBModel.URL,
                DownloadDBModel.PATH,
                DownloadDBModel.TOTAL_SIZE)
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBController.TABLE_NAME + sql)

        sql = String.format(
                "(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s TINYINT(1),%s TINYINT(3),%s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR )",
                DownloadDBModel.DOWNLOAD_ID,
                DownloadDBModel.LECTURE_ID,
                DownloadDBModel.COURSE_ID,
                DownloadDBModel.AUDIO,
                DownloadDBModel.HD,
                DownloadDBModel.COURSE_NAME,
                DownloadDBModel.TITLE,
                DownloadDBModel.URL,
                DownloadDBModel.PATH,
                DownloadDBModel.TOTAL_SIZE
        )
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBController.DONE_TABLE_NAME + sql)
    }



    /**
     * Only the 1-to-2 step acts: it deletes every row of both tables but keeps the tables and
     * their columns, and other version pairs change nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion == 1 && newVersion == 2) {
            db.delete(DBController.TABLE_NAME, null, null)
            db.delete(DBController.DONE_TABLE_NAME, null, null)
        }
    }

    companion object {
        const val DATABASE_NAME = "vedio_tasks_manger.db"
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
         */
        const val DATABASE_VERSION = 2
    }
}
