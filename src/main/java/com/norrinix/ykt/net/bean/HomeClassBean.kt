/*
 * Course list item that is both a CertificateActivity.CardBean and an OrderBean, and is
 * Serializable so it can be passed whole. The interface getters read nullable fields with !!. This
 * means id, name, price, picture, m_picture and tag must be non-null before those getters run, or
 * they throw NullPointerException. id and price start as null.
 */
package com.norrinix.ykt.net.bean

import com.norrinix.ykt.mvp.view.home.CertificateActivity
import java.io.Serializable

/**
 * @Package:        com.norrinix.ykt.net.bean
 * @Description:    首页中课程列表的item实体类
 */
class HomeClassBean: CertificateActivity.CardBean, Serializable, OrderBean {
    override fun getId(): Int {
        return id!!
    }

    /**
     * Uses days verbatim, so a null days value is printed as "null".
     */
    override fun getEnableTime(): String {
        return "自开通日起${days}天"
    }

    override fun getGoodsName(): String {
        return name!!
    }

    override fun getGoodsPrice(): Float {
        return price!!
    }

    override fun getGoodsCover(): String {
        return picture!!
    }

    override fun getGoodsId(): String {
        // Goods id is always "0" and order type always 15 for this bean, whatever its fields hold.
        return "0"
    }

    override fun getOrderType(): Int {
        return 15
    }

    var id: Int? = null
    var id_2: String? = null
    var name: String? = ""

    var type: String? = "1"
    var picture: String? = ""
    var days: String? = ""
    var cert_object: String? = ""
    var cert_intro: String? = ""
    var price: Float? = null
    var class_id: String? = ""
    var subtitle: String? = ""
    var tag: String? = ""
    var detail_picture: Array<String>? = null
    var enroll: Int = 0
    var online_num: Int = 0
    var chapter: Int = 0
    var lecture: Int = 0
    var flag: Int = 0
    var m_picture: String? = ""

    override fun getUrl() = m_picture!!
    override fun getTitle() = name!!
    /**
     * Replaces every "、" separator, so "A、B" becomes "A | B".
     */
    override fun getSubs() = tag!!.replace("、"," | ")
    /**
     * With chapter 3 and lecture 12 this gives "3 课 12 讲".
     */
    override fun getLength() = "$chapter 课 $lecture 讲"
    override fun getOrderNum() = enroll
    override fun getLearnNum() = online_num

}
