/*
 * Looks up and flattens the section tree the learning screens use: SectionBean holds courseList
 * (CourseInfo), and each course holds a detail array of Detial. format turns the showing sections
 * into one flat list of section headers, each followed by its courses. findPosition computes an
 * index into that kind of flat list by counting one slot per section and one per course. The other
 * finders search the same tree for a detail, a course, or the detail array that contains a given
 * detail. Every walk unwraps courseList with !!, so a section reached without a course list
 * throws.
 */
package com.norrinix.ykt.mvp.view.learn

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norrinix.ykt.net.bean.Detial
import com.norrinix.ykt.net.stract.CourseInfo
import com.norrinix.ykt.net.stract.SectionBean

open class CourseLearnHelper {




    companion object {
        /**
         *
         * @param detailId detialId.id
         */
        fun findPosition(data:List<SectionBean>?,courseId:Int?,detailId:Int?):Int{
            if (data.isNullOrEmpty()) return -1
            // Starting at -1 means the first section's increment lands on slot 0.
            var position = -1
            for (section in data.indices){
                position +=1
                val sectionList = data[section].courseList?.size
                for (course in 0 until sectionList!!){
                    position +=1
                    if (detailId == null){
                        if (data[section].courseList?.get(course)?.course_id == courseId){
                            return position
                        }
                    }else{
                        for (detail in data[section].courseList!![course].detail!!){
                            if (courseId == null || data[section].courseList?.get(course)?.course_id == courseId){
                                if (detail.id?.toInt() == detailId){
                                    return position
                                }
                            }
                        }
                    }
                }
            }
            return -1
        }

        /**
         *
         * @param filterData ArrayList<SectionBean>
         * @param append Boolean 是否需要加上关于第多少讲的文字
         */
        fun format(filterData:ArrayList<SectionBean>,append:Boolean):List<MultiItemEntity>{
            val result = arrayListOf<MultiItemEntity>()
            for (index in filterData.indices){
                if (filterData[index].showing){
                    val sectionBean = SectionBean()
                    sectionBean.name =  if (append){
                        "第${(filterData[index].sort.toString())}讲: ${(filterData[index].name.toString())}" +
                                " (已学${filterData[index].learndNum()}/${filterData[index].courseList?.size})"
                    }else{
                        "第${(filterData[index].sort.toString())}讲: ${(filterData[index].name.toString())}"
                    }
                    sectionBean.index = index
                    result.add(sectionBean)
                    for (course in 0 until filterData[index].courseList?.size!!){
                        // Courses are stamped in place with zhang = section position + 1 and jie =
                        // course position + 1, so a hidden section still uses up its chapter
                        // number; for example, the third section's second course gets zhang 3 and
                        // jie 2.
                        filterData[index].courseList!![course].zhang = index+1
                        filterData[index].courseList!![course].jie = course+1
                        result.add(filterData[index].courseList!![course])
                    }
                }
            }
            return result
        }



        /**
         *
         * @param detialId Int?
         * @return Detial?
         */
        fun findDetial(data:List<SectionBean>?,detialId: Int?):Detial?{
            data!!.indices.forEach{
                data[it].courseList!!.forEach {info->
                    info.detail!!.forEach {detial ->
                        if (detial.id?.toInt() == detialId) {
                            return detial
                        }
                    }
                }
            }
            return null
        }

        /**
         * @param course_id course_id
         * @return CourseInfo?
         */
        fun findCourse(data:List<SectionBean>?, course_id:Int?): CourseInfo?{
            // Returns the first course in tree order with a matching course_id, or null when
            // either argument is null or nothing matches.
            if (course_id == null || data == null) return null

            for (dt in data){
                for (courseInfo in dt.courseList!!){
                    if (course_id != null && courseInfo.course_id == course_id){
                       return courseInfo
                    }
                }
            }
            return null
        }

        /**
         * 找到包含该detial的所有Detials
         * @param playing Detial?
         */
        fun findList(data:List<SectionBean>?,playing:Detial?):Array<Detial>?{

            for (dt in data!!){
                for (courseInfo in dt.courseList!!){
                    if (courseInfo.detail?.contains(playing)!!){
                        return  courseInfo.detail!!
                    }
                }
            }
            return null
        }

    }
}
