/*
 * Holds one exam question with its choice items, and can travel between screens as a Parcelable or
 * a Serializable. Selection state lives in each QuestionItem's checked flag. onclickitem changes
 * it when the user taps an item, and select rebuilds it from the digits stored in result.
 */
package com.norrinix.exam

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

class Question : Parcelable, Serializable {
    var question_id: Int = 0
    var id: Int = 0
    var is_right: String? = "0"
    var title: String? = null
    var type: Int = 0
    var result: String? = ""
    var item_arr: List<QuestionItem>? = null
    var answer: String? = null
    var user_answer: String? = null

    /**
     * Reads the fields in exactly the order that writeToParcel writes them. Changing the order in
     * only one of the two methods shifts every later field.
     */
    protected constructor(parcel: Parcel) {
        question_id = parcel.readInt()
        id = parcel.readInt()
        is_right = parcel.readString()
        title = parcel.readString()
        type = parcel.readInt()
        result = parcel.readString()
        item_arr = parcel.createTypedArrayList(QuestionItem.CREATOR)
        answer = parcel.readString()
        user_answer = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(question_id)
        dest.writeInt(id)
        dest.writeString(is_right)
        dest.writeString(title)
        dest.writeInt(type)
        dest.writeString(result)
        dest.writeTypedList(item_arr)
        dest.writeString(answer)
        dest.writeString(user_answer)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Type 2 toggles only the tapped item, so several items can be checked at once. Every other
     * type toggles the tapped item and clears all the others, which leaves at most one checked. A
     * null item_arr throws NullPointerException.
     */
    fun onclickitem(index: Int) {
        if (type == 2) {
            item_arr!![index].switchChecked()
        } else {
            for (i in item_arr?.indices!!) {
                if (index == i) {
                    item_arr?.get(index)?.switchChecked()
                } else {
                    item_arr?.get(i)?.checked = false
                }
            }
        }
    }

    /**
     * Checks item i when result contains the digit i+1; for example, result "13" checks items 0
     * and 2. It never unchecks an item, and a null result throws.
     */
    fun select() {
        for (i in item_arr?.indices!!) {
            if (item_arr?.size!! >= i + 1 && result!!.contains("" + (i + 1)))
                item_arr?.get(i)?.checked = true
        }
    }

    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            return Question(parcel)
        }

        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }
}

// Java-style accessors that ExamActivity calls on Question.
fun Question.getId() = id
fun Question.getResult() = result
fun Question.setResult(result: String?) { this.result = result }
fun Question.getTitle() = title
fun Question.getType() = type
fun Question.getItem_arr() = item_arr
fun Question.getUser_answer() = user_answer
fun Question.getAnswer() = answer
