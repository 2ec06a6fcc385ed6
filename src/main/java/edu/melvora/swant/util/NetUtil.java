/*
 * Reports whether the device is online or on Wi-Fi, and gives a rough download rate in KiB per
 * second. getNetSpeed compares the current received total with the total and time its previous
 * call saved in two static fields. Its result therefore depends on the interval between calls and
 * means something only from the second call on.
 */
package edu.melvora.swant.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

public class NetUtil {

    private static long lastTotalRxBytes = 0;
    private static long lastTimeStamp = 0;


    public static String getNetSpeed(int uid) {
        long totalBytes = getTotalRxBytes(uid);
        long nowTimeStamp = System.currentTimeMillis();
        // The totals are already in KiB, so multiplying by 1000 and dividing by the elapsed
        // milliseconds gives KiB per second: 2048 more KiB over 2000 ms gives 1024.
        long speed = ((totalBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = totalBytes;

        return String.valueOf(speed) + " kb/s";
    }

    public static long getTotalRxBytes(int uid) {
        // Returns 0 when the system does not track received bytes for the given uid; otherwise it
        // returns the device-wide received total divided by 1024.
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ?
                0 : (TrafficStats.getTotalRxBytes() / 1024);
    }

    /**
     * 判断网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean isConnected(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivity) {

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (null != info && info.isConnected()) {
                // Both isConnected and the CONNECTED state must hold; a missing service or no
                // active network yields false.
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 判断当前网络是否是wifi
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Only the active network is checked, so a device whose active network is not Wi-Fi
        // reports false.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

}
