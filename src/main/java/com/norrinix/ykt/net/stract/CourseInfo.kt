package com.norrinix.ykt.net.stract

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.norrinix.ykt.net.bean.Detial
import com.norrinix.ykt.net.bean.Progress
import java.io.Serializable

/**
 * A course of a certificate section, with its lectures (detail) and the user's progress. As a list
 * item it is -1 while some lecture is unfinished, 0 once all are finished, 1 once tested.
 * Parcelled as its JSON.
 */
class CourseInfo : MultiItemEntity, Parcelable, Serializable {
    var course_id = 0
    var title: String? = null
    var zhang = 0
    var jie = 0
    var detail: Array<Detial>? = null
    var progress: Progress? = null
    var learn_rate = 0
    var video_duration = 0
    var avg_score: Float? = null
    var is_audition = 0
    var isQuestion = 0
    var lastLearnIndex: Int? = 0
    var isPlaying = false

    override fun getItemType() = if ((progress?.review_test_count ?: 0) > 0) 1 else if (allFinish()) 0 else -1

    fun allFinish() = detail?.all { it.finish() } ?: false

    fun hasViewed() = detail?.any { it.max_learn_second > 0 } ?: false

    /** The position of the lecture in this course, or -1. */
    fun contain(lectureId: Int): Int? = detail?.indexOfFirst { it.id == lectureId.toString() } ?: -1

    /** After the course's last lecture, once every lecture is finished, the test can be taken. */
    fun testable(playing: Detial?): Boolean? = isQuestion != 0 && detail?.lastOrNull() == playing && allFinish()

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CourseInfo> {
        override fun createFromParcel(source: Parcel): CourseInfo = Gson().fromJson(source.readString(), CourseInfo::class.java)

        override fun newArray(size: Int) = arrayOfNulls<CourseInfo>(size)
    }
}
