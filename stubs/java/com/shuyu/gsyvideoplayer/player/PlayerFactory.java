// Stand-in for GSYVideoPlayer's PlayerFactory: the choice of decoder. Nothing is decoded here, so it is not kept.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    public static void setPlayManager(Class<?> playManager) {
    }
}
