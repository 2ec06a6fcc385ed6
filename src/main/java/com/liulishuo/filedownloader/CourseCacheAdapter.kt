/*
 * Binds each Detial item of a course into a list row, in one of two modes chosen by the layout id.
 * With the item_audio_play_list2 layout, the name view is a CheckBox marking the audio lecture now
 * playing, and the info line shows learning progress. With any other layout, the row gets a click
 * listener on the op view. When down is set, it also gets a size line and a download-state icon
 * for the media variant picked by the audio and hd flags, checked against the item's cache state
 * and DownloadTaskManager's queue.
 */
package com.liulishuo.filedownloader

import android.text.TextUtils
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.net.bean.Detial

import edu.melvora.swant.baselib.util.FileUtils
import edu.melvora.swant.baselib.util.SUtil

/**
 * resId both inflates rows and selects the branch in convert; audio prefers the mp3 variant, hd
 * prefers hd_mp4 over mp4 when audio is false, and down enables the download column.
 */
class CourseCacheAdapter(internal var resId: Int,
                                                    internal var audio: Boolean,
                                                    internal var down: Boolean,
                                                    data: MutableList<Detial>?,
                                                    var hd:Boolean) : BaseQuickAdapter<Detial, BaseViewHolder>(resId, data) {
    /**
     * Adapter position of the row most recently bound as the playing audio lecture; it stays -1
     * until such a row is bound and is not reset when that row later binds unchecked.
     */
    var last_index=-1
    override fun convert(helper: BaseViewHolder, item_data: Detial) {
        helper.setText(R.id.name, removeHead(item_data.title))
        if(resId== R.layout.item_audio_play_list2){
            val cb=helper.getView(R.id.name) as CheckBox
            if(!TextUtils.isEmpty(item_data.mp3_url)){
                // A row is checked only when its id matches the lecture id open in
                // CourseLearningActivity and that activity is in audio mode; a null id throws at
                // the !!.
                if(item_data.id!!.toInt()==CourseLearningActivity.lecture_id&& CourseLearningActivity.isAudio){
                    last_index=helper.position
                    cb.isEnabled=true
                    cb.isChecked=true
                }else{
                    cb.isEnabled=true
                    cb.isChecked=false
                }

            }else{
                // Items without an mp3 URL cannot be picked and are forced unchecked, so a
                // recycled row does not keep an old check.
                cb.isEnabled=false
                cb.isChecked=false
            }
            // A null video_duration throws; a duration of zero or less gets no info text set.
            val second=item_data.video_duration!!.toInt()
            if(second>0){
                // Progress is max_learn_second as a share of the duration, capped at 100%; for
                // example, 600 seconds with 150 learned gives 25%, and 700 learned gives 100%.
                helper.setText(R.id.info,
                    SUtil.secToTime(second, false)+"  已学"+if(item_data.max_learn_second>=second){
                        "100%"
                    }else{
                        "${item_data.max_learn_second*100/second}%"
                    }
                    )
            }
        }else{
            helper.addOnClickListener(R.id.op)
            if(down){
                if (audio) {
                    // Without an mp3 URL there is nothing to download, so the button is hidden and
                    // the text cleared.
                    if (TextUtils.isEmpty(item_data.mp3_url)) {
                        helper.setVisible(R.id.op,false)
                        helper.setText(R.id.playitem, "")
                    } else {
                        // The text is the SUtil.secToTime duration, followed by "/" and the
                        // formatted size only when mp3_size is above zero; a null duration or size
                        // throws.
                        helper.setText(
                            R.id.playitem,
                            SUtil.secToTime(item_data.video_duration!!.toInt(), false)
                                .toString() + if (item_data.mp3_size!! > 0) {
                                "/" + FileUtils.getSizeString(item_data.mp3_size!!)
                            } else {
                                ""
                            }
                        )
                        // Made visible again because a recycled row may have been hidden for an
                        // item without a URL.
                        helper.setVisible(R.id.op,true)
                        // Icon priority: finished cache first, then an active download, then a
                        // task waiting in DownloadTaskManager (both shown as downing), otherwise
                        // the download icon.
                        if (item_data.cachedMp3()) {
                            helper.setImageResource(R.id.op, R.drawable.down_already)
                        } else if (item_data.cacheingMp3()) {
                            helper.setImageResource(R.id.op, R.drawable.downing)
                        }else if(DownloadTaskManager.getInstance(mContext).isWait(item_data.mp3_url)){
                            helper.setImageResource(R.id.op, R.drawable.downing)
                        } else {
                            helper.setImageResource(R.id.op, R.drawable.download)
                        }
                    }

                } else {
                    // Video rows use the HD URL, size and cache checks when hd is set and the
                    // standard mp4 ones otherwise, following the same steps as the audio case.
                    if(hd){
                        if (TextUtils.isEmpty(item_data.hd_mp4_url)) {
                            helper.setVisible(R.id.op,false)
                            helper.setText(R.id.playitem, "")
                        } else {
                            helper.setText(
                                R.id.playitem,
                                SUtil.secToTime(item_data.video_duration!!.toInt(), false)
                                    .toString() + if (item_data.hd_mp4_size!! > 0) {
                                    "/" + FileUtils.getSizeString(item_data.hd_mp4_size!!)
                                } else {
                                    ""
                                }
                            )
                            helper.setVisible(R.id.op,true)
                            if (item_data.cachedHDMp4()) {
                                helper.setImageResource(R.id.op, R.drawable.down_already)
                            } else if (item_data.cacheingHDMp4()) {
                                helper.setImageResource(R.id.op, R.drawable.downing)
                            }else if(DownloadTaskManager.getInstance(mContext).isWait(item_data.hd_mp4_url)){
                                helper.setImageResource(R.id.op, R.drawable.downing)
                            } else {
                                helper.setImageResource(R.id.op, R.drawable.download)
                            }
                        }
                    }else{
                        if (TextUtils.isEmpty(item_data.mp4_url)) {
                            helper.setVisible(R.id.op,false)
                            helper.setText(R.id.playitem, "")
                        } else {
                            helper.setText(
                                R.id.playitem,
                                SUtil.secToTime(item_data.video_duration!!.toInt(), false)
                                    .toString() + if (item_data.mp4_size!! > 0) {
                                    "/" + FileUtils.getSizeString(item_data.mp4_size!!)
                                } else {
                                    ""
                                }
                            )
                            helper.setVisible(R.id.op,true)
                            if (item_data.cachedMp4()) {
                                helper.setImageResource(R.id.op, R.drawable.down_already)
                            } else if (item_data.cacheingMp4()) {
                                helper.setImageResource(R.id.op, R.drawable.downing)
                            }else if(DownloadTaskManager.getInstance(mContext).isWait(item_data.mp4_url)){
                                helper.setImageResource(R.id.op, R.drawable.downing)
                            } else {
                                helper.setImageResource(R.id.op, R.drawable.download)
                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * Returns the title from its last space onward, space included; for example, "Unit 3 Intro"
     * gives " Intro". A null title gives "", and a title with no space, or whose only space is at
     * index 0, is returned whole.
     */
    private fun removeHead(title:String?):String{
        if(title==null){
            return ""
        }
        var string=title
        val index=title.lastIndexOf(" ")
        if(index>0){
            string= title.substring(index)
        }
        return string
    }
}
