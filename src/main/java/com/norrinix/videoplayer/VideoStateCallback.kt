/*
 * Gives empty bodies to the player state callbacks shown here. A screen subclasses it and
 * overrides only the states it reacts to.
 */
package com.norrinix.videoplayer

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack

/**
 * Player callbacks that do nothing; screens override only the states they react to.
 */
open class VideoStateCallback : VideoAllCallBack {
    /**
     * The url and vararg arguments are ignored here; a subclass gets them only through its own
     * override.
     */
    override fun onStartPrepared(url: String?, vararg objects: Any?) {}
    override fun onPrepared(url: String?, vararg objects: Any?) {}
    override fun onClickStop(url: String?, vararg objects: Any?) {}
    override fun onClickResume(url: String?, vararg objects: Any?) {}
    override fun onClickSeekbar(url: String?, vararg objects: Any?) {}
    override fun onAutoComplete(url: String?, vararg objects: Any?) {}
    override fun onComplete(url: String?, vararg objects: Any?) {}
    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {}
    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {}
}
