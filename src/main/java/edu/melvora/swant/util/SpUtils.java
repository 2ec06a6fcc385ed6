/*
 * Reads and writes strings, booleans and ints in the app's private preference file
 * "YCCALLISFIRST", with getters for stored user fields such as phone, id, token and real-name
 * status. Most methods open the file lazily into one static field, using whatever Context they are
 * first given, and reuse it after that. The launch-flag methods open the file afresh on each call.
 * The saved version code lives in a separate file, "Version". Reads return the caller's default,
 * or null or 0, when a key is absent.
 */
package edu.melvora.swant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpUtils {

    /**
     * Shared by every method that checks it for null; once set it is never replaced, so a Context
     * passed to a later call does not change which object is used.
     */
    private static SharedPreferences sp;

    /**
     * 写入String类型的值
     *
     * @param context       上下文
     * @param key           键
     * @param value         值
     */
    public static void writeString(Context context, String key, String value) {
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        // apply writes to disk in the background, while the boolean and int writers below use
        // commit, which blocks until the write finishes.
        sp.edit().putString(key, value).apply();
    }

    /**
     * 写入布尔值
     *
     * @param context       上下文
     * @param key           键
     * @param value         值
     */
    public static void writeBoolean(Context context, String key, boolean value) {
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * 写入int类型的值
     *
     * @param context       上下文
     * @param key           键
     * @param value         值
     */
    public static void writeInt(Context context, String key, int value) {
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key, value).commit();
    }

    /**
     * 读取String类型的值
     *
     * @param context       上下文
     * @param key           键
     * @param defValue      默认值
     * @return
     */
    public static String readString(Context context, String key, String defValue) {
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        return sp.getString(key, defValue);
    }

    /**
     * 读取布尔值
     *
     * @param context       上下文
     * @param key           键
     * @param defValue      默认值
     * @return
     */
    public static boolean readBoolean(Context context, String key, boolean defValue) {
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defValue);
    }

    /**
     * 读取int类型的值
     *
     * @param context       上下文
     * @param key           键
     * @param defValue      默认值
     * @return
     */
    public static int readInt(Context context, String key, int defValue) {
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        return sp.getInt(key, defValue);
    }

    
    /**
     * 移除一个参数
     */
    public static void clearOne(Context context, String key){
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = sp.edit();
        // Removing a key that is not present leaves the file unchanged.
        edit.remove(key);
        edit.apply();
    }

    /**
     * 获得手机号
     */
    public static String getUserPhone(Context context) {
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        // These fixed-key getters return null when the key was never written, for example before
        // writeString has stored it.
        return sp.getString("login_phone", null);
    }

    /**
     * 获得用户id
     */
    public static String getUserId(Context context) {
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        return sp.getString("userId", null);
    }

    /**
     * 获得token
     */
    public static String getToken(Context context) {
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        return sp.getString("token", null);
    }


    /**
     * 获取个推id
     */
    public static String getGeTuiCid(Context context){
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        return sp.getString("getui_cid",null);
    }
    
    /**
     * 清除所有保存的数据
     *
     * @param context 上下文
     */
    public static void clearInfo(Context context) {
        if (null == sp) {
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        // Clears every key in the YCCALLISFIRST file, including the search histories and launch
        // flags, but not the version code held in the separate Version file.
        sp.edit().clear().apply();
    }

    //写APP激活状态
    public static void writeIsFist(Context context, String key, boolean value) {
        // Opens the same file directly rather than through the cached field, so it does not depend
        // on any other method having run first, and it writes with apply.
        SharedPreferences sharedPreferences = context.getSharedPreferences("YCCALLISFIRST",
                Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putBoolean(key, value).apply();

    }

    //读APP状态激活值
    public static boolean readIsFirst(Context context, String key, boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("YCCALLISFIRST",
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static String getUserHeaderImg(Context context){
        if (sp == null){
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        String userHeader = sp.getString("userHeader", null);
        // An empty stored string is treated like a missing one, so callers need only a null check.
        if (!TextUtils.isEmpty(userHeader)){
            return userHeader;
        }else {
            return null;
        }
    }

    public static String getUserNickName(Context context){
        if (sp == null){
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        String userHeader = sp.getString("nick_name", null);
        if (!TextUtils.isEmpty(userHeader)){
            return userHeader;
        }else {
            return null;
        }
    }

    private static final String APP_NAME_TAG = "YCCALLISFIRST";

    //保存versionCode
    public static void saveVersion(Context context,int version){
        // The version code goes to its own file, so clearInfo leaves it intact.
        context.getSharedPreferences("Version", Context.MODE_PRIVATE)
                .edit().putInt("version",version).apply();
    }

    public static int getSaveVersion(Context context){
        // This local sp shadows the static field and does not fill it.
        SharedPreferences sp = context.getSharedPreferences("Version", Context.MODE_PRIVATE);
        // 0 means no version has been saved yet.
        return sp.getInt("version", 0);
    }

    //实名认证相关
    public static int isReal(Context context){
        if (sp == null){
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        // Defaults to 0 when the real-name flag was never stored.
        return sp.getInt("isReal", 0);
    }

    public static String getRealName(Context context){
        if (sp == null){
            sp = context.getSharedPreferences("YCCALLISFIRST", Context.MODE_PRIVATE);
        }
        return sp.getString("realName",null);
    }

    


}
