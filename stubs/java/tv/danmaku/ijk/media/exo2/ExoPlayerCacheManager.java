// Stand-in for GSYVideoPlayer exo2's ExoPlayerCacheManager: only named as a class, for CacheFactory.
package tv.danmaku.ijk.media.exo2;

public class ExoPlayerCacheManager {
}
