/*
 * Holds a course's learning progress as eight Int fields and can travel either through Java
 * serialization or an Android Parcel. The Parcel constructor and writeToParcel must list the
 * fields in the same order, because Parcel values are read back by position. The CREATOR companion
 * is what the platform calls to rebuild instances from a Parcel.
 */
package com.norrinix.ykt.net.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class Progress(
    var id: Int = 0,
    /**专题ID*/
    var course_id: Int = 0,
    /**学习进度*/
    var learn_rate: Int = 0,
    /**最近学习课程ID*/
    var last_learn_lecture_id: Int = 0,
    /**最近学习视频秒数*/
    var last_learn_second: Int = 0,

    /**考试次数*/
    var review_test_count: Int = 0,

    /**考试分数   （-1表示无考试数据） */
    var review_test_score: Int = -1,

    /**
     *     0学习章节
     *     1系统理解测试
     *     2企业管理师课程讲解
     *     3考试
     */
    var learn_step: Int = 0
) : Serializable, Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this() {
        id = source.readInt()
        course_id = source.readInt()
        learn_rate = source.readInt()
        last_learn_lecture_id = source.readInt()
        last_learn_second = source.readInt()

        review_test_count = source.readInt()

        review_test_score = source.readInt()
        learn_step = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(course_id)
        dest.writeInt(learn_rate)
        dest.writeInt(last_learn_lecture_id)
        dest.writeInt(last_learn_second)

        dest.writeInt(review_test_count)

        dest.writeInt(review_test_score)
        dest.writeInt(learn_step)

    }

    /**
     * Reports test data when a score of 0 or more is stored (so 0 counts but the default -1 does
     * not) or at least one attempt is counted; a freshly built instance returns false.
     */
    fun hasTest(): Boolean {
        return review_test_score >= 0 || review_test_count > 0
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Progress> {
        override fun createFromParcel(parcel: Parcel): Progress {
            return Progress(parcel)
        }

        override fun newArray(size: Int): Array<Progress?> {
            return arrayOfNulls(size)
        }
    }


}
