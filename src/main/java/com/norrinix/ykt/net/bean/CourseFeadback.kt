/*
 * Carries one course feedback entry as five nullable strings, and is Parcelable so it can pass
 * between Android components.
 */
package com.norrinix.ykt.net.bean

import android.os.Parcel
import android.os.Parcelable

class CourseFeadback() : Parcelable {
    var course_content: String? = null
    var teacher_expression: String? = null
    var video_production: String? = null
    var message: String? = null
    var channel: String? = null


    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order in one
     * place without the other shifts every value.
     */
    constructor(parcel: Parcel) : this() {
        course_content = parcel.readString()
        teacher_expression = parcel.readString()
        video_production = parcel.readString()
        message = parcel.readString()
        channel = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(course_content)
        parcel.writeString(teacher_expression)
        parcel.writeString(video_production)
        parcel.writeString(message)
        parcel.writeString(channel)
    }

    override fun describeContents(): Int {
        return 0
    }




    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CourseFeadback> {
        override fun createFromParcel(parcel: Parcel): CourseFeadback {
            return CourseFeadback(parcel)
        }

        override fun newArray(size: Int): Array<CourseFeadback?> {
            return arrayOfNulls(size)
        }
    }
}
