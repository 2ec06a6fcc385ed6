// Stand-in for GSYVideoPlayer exo2's Exo2PlayerManager: only named as a class, for PlayerFactory.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
