// Stand-in for GSYVideoPlayer's CacheFactory: the choice of cache. Nothing is cached here, so it is not kept.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    public static void setCacheManager(Class<?> cacheManager) {
    }
}
