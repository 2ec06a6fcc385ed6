// Stand-in for GSYVideoPlayer's GSYVideoManager: finds the fullscreen player of an activity and takes it back.
// No media player is held here, so releaseMediaPlayer has nothing to release.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    /** View id of the player that startWindowFullscreen adds over the activity's content. */
    public static final int FULLSCREEN_ID = 0x0F5A0001;
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public void releaseMediaPlayer() {
    }

    /** Returns whether a fullscreen player was there and has been closed. */
    public static boolean backFromWindowFull(Context context) {
        View full = ((Activity) context).findViewById(FULLSCREEN_ID);
        if (!(full instanceof StandardGSYVideoPlayer)) return false;
        ((StandardGSYVideoPlayer) full).onBackFullscreen();
        return true;
    }
}
