/*
 * Serializable bean that RmtpDataInfo.getUserInfo fills with Gson from the live-info reply and
 * then hands whole to IRmtpView.getUserInfoSuccess. Gson binds JSON keys to the field names as
 * written, so the snake_case names must match the server keys. A key missing from the reply leaves
 * a String field null, an int field 0 and red_packet 0.0. Accessors only store and return values,
 * with no parsing or validation, so times, counts and addresses reach callers in whatever text
 * form the server sent.
 */
package com.melvilor.boge.kyrmtp.data;

import java.io.Serializable;

/**
 * 直播间数据，返回数据
 */
public class KYRmtpUserInfo implements Serializable {

    /**
     * Carried, like usersig, as an opaque String that this class neither checks nor changes.
     */
    private String sdkappid;
    /**
     * 用户id
     */
    private String user_id;
    /**
     * 直播用户id
     */
    private String live_user_id;
    /**
     * 用户名称
     */
    private String user_name;
    /**
     * 用户昵称
     */
    private String nick_name;
    /**
     * 当前用户是否收藏
     */
    private int is_favorite;
    /**
     * 是否购买该课程
     */
    private int is_fair;
    /**
     * 课程状态
     */
    private int status;
    /**
     * 收藏数
     */
    private String favorite_num;
    /**
     * 用户头像
     */
    private String user_thumb;
    /**
     * 直播 状态  0：默认  1：开启中  2：禁用
     */
    private int live_status;
    /**
     * 教师名称
     */
    private String live_user_name;
    private String course_name;
    /**
     * 频道 状态  0：默认  1：开启中  2：禁用
     */
    private String channel_status;
    /**
     * 在线人数
     */
    private String online_num;
    /**
     * 临时获取的推流地址
     */
    private String upstream_address;
    /**
     * 获取的 flv 拉流地址
     */
    private String flv_downstream_address;
    /**
     * 获取的 hls 拉流地址
     */
    private String hls_downstream_address;
    /**
     * 课程频道id
     */
    private String channel_id;
    /**
     * 老师头像
     */
    private String live_user_thumb;
    /**
     * 课程信息简介
     */
    private String introduction;
    /**
     * 公会房间id
     */
    private String room_id;
    /**
     * 直播开始时间
     */
    private String start_time;
    /**
     * 直播结束时间
     */
    private String end_time;
    /**
     * 红包金额
     */
    private float red_packet;

    private String usersig;

    public void setSdkappid(String sdkappid) {
        this.sdkappid = sdkappid;
    }

    public String getSdkappid() {
        return this.sdkappid;
    }

    /**
     * A float holds decimal amounts approximately (0.1, for example, is not stored exactly), so
     * round or format before display or comparison.
     */
    public void setRed_packet(float red_packet){
        this.red_packet = red_packet;
    }
    public float getRed_packet(){
        return this.red_packet;
    }
    public void setUsersig(String usersig) {
        this.usersig = usersig;
    }

    public String getUsersig() {
        return this.usersig;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public void setLive_user_id(String live_user_id) {
        this.live_user_id = live_user_id;
    }

    public String getLive_user_id() {
        return this.live_user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_name() {
        return this.user_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getNick_name() {
        return this.nick_name;
    }

    /**
     * Held as int, so a reply without is_favorite leaves 0 rather than null; the same holds for
     * is_fair and status.
     */
    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }

    public int getIs_favorite() {
        return this.is_favorite;
    }

    public void setIs_fair(int is_fair) {
        this.is_fair = is_fair;
    }

    public int getIs_fair() {
        return this.is_fair;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public void setFavorite_num(String favorite_num) {
        this.favorite_num = favorite_num;
    }

    public String getFavorite_num() {
        return this.favorite_num;
    }

    public void setUser_thumb(String user_thumb) {
        this.user_thumb = user_thumb;
    }

    public String getUser_thumb() {
        return this.user_thumb;
    }

    /**
     * live_status is an int while channel_status uses the same 0/1/2 scheme as a String, so
     * compare this one with == 1 but the channel one with equals("1").
     */
    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    public int getLive_status() {
        return this.live_status;
    }

    public void setLive_user_name(String live_user_name) {
        this.live_user_name = live_user_name;
    }

    public String getLive_user_name() {
        return this.live_user_name;
    }

    public void setChannel_status(String channel_status) {
        this.channel_status = channel_status;
    }

    public String getChannel_status() {
        return this.channel_status;
    }

    /**
     * Kept as text; parse it before doing arithmetic, remembering that Integer.parseInt throws on
     * null or an empty string.
     */
    public void setOnline_num(String online_num) {
        this.online_num = online_num;
    }

    public String getOnline_num() {
        return this.online_num;
    }

    /**
     * The stream addresses are plain strings with no URL checking; an absent key leaves them null.
     */
    public void setUpstream_address(String upstream_address) {
        this.upstream_address = upstream_address;
    }

    public String getUpstream_address() {
        return this.upstream_address;
    }

    public void setFlv_downstream_address(String flv_downstream_address) {
        this.flv_downstream_address = flv_downstream_address;
    }

    public String getFlv_downstream_address() {
        return this.flv_downstream_address;
    }

    public void setHls_downstream_address(String hls_downstream_address) {
        this.hls_downstream_address = hls_downstream_address;
    }

    public String getHls_downstream_address() {
        return this.hls_downstream_address;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_id() {
        return this.channel_id;
    }

    public void setLive_user_thumb(String live_user_thumb) {
        this.live_user_thumb = live_user_thumb;
    }

    public String getLive_user_thumb() {
        return this.live_user_thumb;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIntroduction() {
        return this.introduction;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getRoom_id() {
        return this.room_id;
    }

    /**
     * Start and end times are returned as raw strings; nothing here parses them or checks that
     * start precedes end.
     */
    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }
    /**
     * The explicit value keeps the serialization id fixed when fields are added or removed,
     * instead of one computed from the class layout.
     */
    private static final long serialVersionUID = 1L;

}
