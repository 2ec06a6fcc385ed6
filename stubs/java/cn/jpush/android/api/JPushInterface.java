// Stand-in for JPush's JPushInterface. No push service is reachable here: init makes this device's registration id
// once (a random id kept in SharedPreferences) and getRegistrationID returns it, or "" before the first init.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String KEY = "registration_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /** The SDK's own logging; there is none here. */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY)) prefs.edit().putString(KEY, UUID.randomUUID().toString().replace("-", "")).apply();
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY, "");
    }
}
