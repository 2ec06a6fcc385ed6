// Stand-in for the Umeng share SDK's PlatformConfig: where the app registers its WeChat app id, secret and file-provider
// authority. No share service is reachable here, so there is nothing to configure.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String id, String secret) {
    }

    public static void setWXFileProvider(String authority) {
    }
}
