/*
 * Plays a knowledge-point video and lists its related courses and recommended points. onCreate
 * reads the "id" extra, initView sets up the player, rotation and both lists, and initData fetches
 * the point and fills the lists. initData also loads the video and starts it after 500 ms. The
 * next point can be loaded in two ways: when playback finishes on its own, or from the next button
 * on the completion view. Either way initData is called again with next_id inside this same
 * activity. The fullscreen callbacks point video_player at the fullscreen view while it is shown,
 * and the lifecycle methods pause and release whichever view video_player holds.
 */
package com.norrinix.ykt.mvp.view.home

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smartrefresh.layout.util.SmartUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.norrinix.R
import com.norrinix.videoplayer.CustomVedioNewView
import com.norrinix.videoplayer.VideoStateCallback
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.KnowledgeCourseAdapter
import com.norrinix.ykt.adapter.RecommendAdapter
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.KnowledgeInfoBean
import com.norrinix.ykt.net.stract.KnowledgeListBean
import com.norrinix.ykt.net.stract.RelationList

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.baselib.util.UiUtil

import kotlinx.android.synthetic.main.activity_knowledge_learning.*

import java.io.File

class KnowledgeLearningActivity : BaseBarActivity() {

    /**
     * Created in initView for the inline player. It is used by the fullscreen button,
     * onQuitFullscreen and onBackPressed, and its listener is released in onDestroy.
     */
    var orientationUtils: OrientationUtils? = null
    var id: String? = null

    /**
     * Shared with courseAdapter. initData clears and refills this list in place, so the adapter
     * keeps pointing at the same list.
     */
    var courseData = ArrayList<RelationList>()
    lateinit var courseAdapter: KnowledgeCourseAdapter

    var recommendData= ArrayList<KnowledgeListBean>()
    lateinit var recommendAdapter: RecommendAdapter

    /**
     * Id of the following point, taken from the last successful info response. When it is null or
     * empty there is no next point and a toast is shown instead.
     */
    var next_id:String?=null

    /**
     * Starts as the inline player from initView. onEnterFullscreen and onQuitFullscreen replace it
     * with the view passed in objects[1], and onDestroy sets it to null.
     */
    var video_player:CustomVedioNewView ?=null



    /**
     * Registered on the inline player in initView, and registered again on the fullscreen player
     * in onEnterFullscreen.
     */
    private val videoAllCallBack =
        object :VideoStateCallback(){
            override fun onStartPrepared(url: String?, vararg objects: Any?) {
            }

            override fun onPrepared(url: String?, vararg objects: Any?) {
                super.onPrepared(url, *objects)
            }

            override fun onClickStop(url: String?, vararg objects: Any?) {
                super.onClickStop(url, *objects)
            }

            override fun onClickResume(url: String?, vararg objects: Any?) {
                super.onClickResume(url, *objects)
            }


            override fun onClickSeekbar(url: String?, vararg objects: Any?) {
                super.onClickSeekbar(url, *objects)
            }

            // Advances to the next point when playback ends. It passes false so that a failed
            // request leaves this screen open.
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                if(next_id != null && next_id != ""){
                    initData(next_id!!,false)
                }else{
                    T.show(this@KnowledgeLearningActivity,"没有下一个知识点了")
                }
                super.onAutoComplete(url, *objects)
            }

            override fun onComplete(url: String?, vararg objects: Any?) {
            }

            // Configures the separate fullscreen player view. It hides the playing list, locks
            // fullscreen, attaches the completion view and hides its fullscreen button. It also
            // registers this callback so that auto-complete still advances while in fullscreen.
            override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                super.onEnterFullscreen(url, *objects)
                video_player = objects[1] as CustomVedioNewView
                video_player?.playingList?.visibility = View.INVISIBLE
                video_player?.initToolbarIcon(false)
                GSYVideoType.setShowType(0);
                video_player?.needLockFull=true
                video_player?.addCompleteViewCallback(completeCallback)
                video_player?.fullscreenButton?.visibility = View.GONE
                video_player?.setVideoAllCallBack(this)
            }

            // Unlocks the view, clears its fullscreen flag and then turns the screen back to
            // portrait.
            override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                video_player=objects[1] as CustomVedioNewView
                video_player?.needLockFull=false
                video_player?.setIfCurrentIsFullscreen(false)
                super.onQuitFullscreen(url, *objects)
                if (orientationUtils != null) {
                    orientationUtils!!.backToProtVideo()
                }

            }

        }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knowledge_learning)
        if (intent != null) {
            id = intent.getStringExtra("id")
        }
        initView()
        // isFrist is true here, so if the first request fails the activity finishes.
        initData(id!!,true)
    }

    private fun initView() {
        video_player = findViewById(R.id.video_player)
        findViewById<ImageView>(R.id.gv_back).setOnClickListener {
            finish()
        }
        //设置旋转
        orientationUtils = OrientationUtils(this, video_player)

        // Sets a 16:9 height from the screen width, working in dp. For example, a width of 360 dp
        // gives about 202 dp, which is then converted back to px.
        val i = UiUtil.getScreenWidth(mContext)
        val px2dp = SmartUtil.px2dp(i)
        val h = 9 * px2dp /16
        video_player?.layoutParams?.height = SmartUtil.dp2px(h)


        courseAdapter = KnowledgeCourseAdapter(courseData)
        recycler_course?.layoutManager = LinearLayoutManager(this)
        recycler_course?.adapter = courseAdapter


        //设置全屏按键功能
        video_player?.fullscreenButton?.setOnClickListener {
            orientationUtils?.resolveByClick()
            video_player?.startWindowFullscreen(this, true, true)

        }
        video_player?.addCompleteViewCallback(completeCallback)
        video_player?.setVideoAllCallBack(videoAllCallBack)

        recommendAdapter = RecommendAdapter(recommendData)
        recycler_recommend?.layoutManager = LinearLayoutManager(this)
        recycler_recommend?.adapter = recommendAdapter


        // Types 1 and 3 open course detail and pass the same type on. Type 4 opens the certificate
        // page with cert_id. Any other type does nothing.
        courseAdapter.setOnItemClickListener { adapter, view, position ->
            val relationList = courseData[position]
            when(relationList.type){
                1->{
                    startActivity(
                        Intent(
                            this,
                            CourseDetaliActivity::class.java
                        ).putExtra("course_id", relationList.id).putExtra("type",1)
                    )
                }
                3->{
                    startActivity(
                        Intent(
                            this,
                            CourseDetaliActivity::class.java
                        ).putExtra("course_id", relationList.id).putExtra("type",3)
                    )
                }
                4->{
                    startActivity(Intent(this, IHMADetialActivity::class.java)
                            .putExtra("cert_id",relationList.id))
                }
            }
        }

        // Opens a new instance of this activity for the chosen point, stacked on top of this one.
        recommendAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                    Intent(this, KnowledgeLearningActivity::class.java).putExtra(
                            "id",
                            recommendData[position].id
                    )
            )
        }

    }

    /**
     * isFrist is true only for the load started from onCreate. Loads triggered by next use false.
     */
    private fun initData(id: String,isFrist:Boolean) {

        Net.getInstance().apiService.getKnowledgeInfo(id)
                .compose(RxUtil.applySchedulers())
                .subscribe(object : NESubscriber<BR<KnowledgeInfoBean>>(this) {
                    override fun onSuccess(t: BR<KnowledgeInfoBean>?) {

                        // A response with null data changes nothing: the lists, title, next_id and
                        // video stay as they were.
                        if(t?.data!=null){
                            // An empty relation_list only hides the list, so the old items remain
                            // in courseData until the next refill.
                            if(t.data?.relation_list!!.isNotEmpty()){
                                recycler_course?.visibility = View.VISIBLE
                                // Both the adapter's data and the backing list are cleared before
                                // the new items are added.
                                courseAdapter.data.clear()
                                courseData.clear()
                                courseData.addAll(t.data!!.relation_list)
                                courseAdapter.notifyDataSetChanged()
                            }else{
                                recycler_course?.visibility = View.GONE
                            }
                            if(t.data?.recommend_list!!.isNotEmpty()){
                                recycler_recommend?.visibility = View.VISIBLE
                                tv_tjszd?.visibility = View.VISIBLE
                                recommendAdapter.data.clear()
                                recommendData.clear()
                                recommendData.addAll(t.data!!.recommend_list)
                                recommendAdapter.notifyDataSetChanged()
                            }else{
                                recycler_recommend?.visibility = View.GONE
                                tv_tjszd?.visibility = View.GONE
                            }
                            tv_title222.text = t.data?.title
                            // next_id is replaced only on a successful response, so a failed next
                            // load keeps the previous value.
                            next_id = t.data?.next_id
                            // Loads the transcoded URL with App.videoCache as the cache directory
                            // and the title as the player title.
                            video_player?.setUp(
                                t.data?.video_transcode_url,
                                false,
                                File(App.videoCache),
                                t.data?.title
                            )
                            val handler = Handler()
                            // Playback starts 500 ms later on the thread that created this
                            // Handler.
                            handler.postDelayed({ video_player?.startPlayLogic() }, 500)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // Only a failed first load closes the screen. A failed next load leaves
                        // the current video in place.
                        if(isFrist){
                            finish()
                        }
                    }

                })

        Net.getInstance().apiService.getKnowledgePlay(id)
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<KnowledgeInfoBean>>(this) {
                override fun onSuccess(t: BR<KnowledgeInfoBean>?) {
                    if(t!=null){
                        val data = t.data
                    }
                }

            })
    }





    override fun onRestart() {
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Pauses whichever view video_player currently refers to. onStop pauses it again.
     */
    override fun onPause() {
        super.onPause()
        video_player?.onVideoPause();
    }




    override fun onStop() {
        super.onStop()
        video_player?.onVideoPause();
    }



    /**
     * Pauses and releases the player and clears the reference. It then releases the orientation
     * listener created in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        video_player?.onVideoPause();
        video_player?.release()
        video_player=null
        orientationUtils?.releaseListener()
    }


    /**
     * Attached to the inline player in initView and to each fullscreen player in
     * onEnterFullscreen.
     */
    var completeCallback: CustomVedioNewView.CompleteViewCallback =object :CustomVedioNewView.CompleteViewCallback(){
        override fun onBackClick() {
            onBackPressed()
        }

        // Hides the completion view, then loads the next point the same way onAutoComplete does.
        override fun onNextClick() {
            video_player?.dismissCompleteView()
            if(next_id != null && next_id != ""){
                initData(next_id!!,false)
            }else{
                T.show(this@KnowledgeLearningActivity,"没有下一个知识点了")
            }
        }

        override fun onStarClick(isStar: Boolean) {

        }

        override fun onGoTextClick() {

        }

        override fun onShareClick() {

        }

        // Hides the completion view and plays the current video again from the start.
        override fun onReplayClick() {
            video_player?.dismissCompleteView()
            video_player?.startPlayLogic()
        }

    }

    /**
     * In landscape (isLand == 1) this first turns back to portrait. If GSYVideoManager was able to
     * leave window fullscreen, the press is used up here. Otherwise the default back handling
     * runs.
     */
    override fun onBackPressed() {
        if (orientationUtils != null && orientationUtils!!.isLand == 1) {
            orientationUtils!!.backToProtVideo()
            if (GSYVideoManager.backFromWindowFull(this)) {
                return
            }
        }
        super.onBackPressed()
    }
}
