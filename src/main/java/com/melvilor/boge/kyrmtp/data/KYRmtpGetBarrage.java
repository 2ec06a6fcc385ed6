/*
 * Serializable bean for a live room's barrage settings, holding every value as a String exactly as
 * set. Its accessors store and return fields unchanged, with no parsing, validation or defaults. A
 * field never set stays null, so callers must convert set_barrage and the amount fields themselves
 * before using them as numbers or flags.
 */
package com.melvilor.boge.kyrmtp.data;

import java.io.Serializable;

/**
 * 直播 弹幕设置 返回数据
 */
public class KYRmtpGetBarrage implements Serializable {
    /**
     * id
     */
    private String id;
    /**
     * 直播间id
     */
    private String live_id;
    /**
     * 管理员弹幕a类型配置
     */
    private String barrage_amount_a;
    /**
     * 管理员弹幕b类型配置
     */
    private String barrage_amount_b;
    /**
     * 普通用户发送的弹幕c类型配置
     */
    private String barrage_amount_c;
    /**
     * 普通用户发送弹幕d类型配置
     */
    private String barrage_amount_d;
    /**
     * 配置信息，一位表示一种类型，0禁用，1启用
     */
    private String set_barrage;

    /**
     * 修改时间
     */
    private String modify_time;
    /**
     * 添加时间
     */
    private String add_time;
    /**
     * Fixed explicitly, so Java serialization does not derive the id from the class shape; adding
     * or removing fields then does not by itself make older serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setLive_id(String live_id) {
        this.live_id = live_id;
    }

    public String getLive_id() {
        return this.live_id;
    }

    public void setBarrage_amount_a(String barrage_amount_a) {
        this.barrage_amount_a = barrage_amount_a;
    }

    public String getBarrage_amount_a() {
        return this.barrage_amount_a;
    }

    public void setBarrage_amount_b(String barrage_amount_b) {
        this.barrage_amount_b = barrage_amount_b;
    }

    public String getBarrage_amount_b() {
        return this.barrage_amount_b;
    }

    public void setBarrage_amount_c(String barrage_amount_c) {
        this.barrage_amount_c = barrage_amount_c;
    }

    public String getBarrage_amount_c() {
        return this.barrage_amount_c;
    }

    public void setBarrage_amount_d(String barrage_amount_d) {
        this.barrage_amount_d = barrage_amount_d;
    }

    public String getBarrage_amount_d() {
        return this.barrage_amount_d;
    }

    /**
     * Stored as given: the length and digits of the flag string are not checked here, so code
     * reading position n must guard against a shorter string.
     */
    public void setSet_barrage(String set_barrage) {
        this.set_barrage = set_barrage;
    }

    public String getSet_barrage() {
        return this.set_barrage;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public String getModify_time() {
        return this.modify_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getAdd_time() {
        return this.add_time;
    }

}
