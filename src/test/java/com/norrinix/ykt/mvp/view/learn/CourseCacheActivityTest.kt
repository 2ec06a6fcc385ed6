/*
 * Exercises offline caching end to end in one test: the player's download sheet, a section's cache
 * screen, the cache overview and the running-downloads screen. Setup binds the FileDownloader
 * service in process, grants storage permissions, saves the token and resets the download
 * manager's singleton. Holding the server's monitor leaves file requests unanswered. That keeps a
 * download running long enough to pause or delete it, and releasing the monitor lets it finish.
 */
package com.norrinix.ykt.mvp.view.learn

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.liulishuo.filedownloader.DBController
import com.liulishuo.filedownloader.DownloadTaskManager
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.liulishuo.filedownloader.services.FileDownloadService
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.CERT
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.course.PlayerTestBase
import com.liulishuo.filedownloader.AudioPlayerBSDialogNewFragment
import com.norrinix.ykt.mvp.view.mine.cacheCert
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.util.MD5Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Offline cache: the player's cache sheet, the cache overview, a section's cache, running downloads. */
@RunWith(RobolectricTestRunner::class)
class CourseCacheActivityTest : PlayerTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The URL of lecture 101's video. Its audio is the same path with .mp3.
     */
    private val video = server.url() + "/files/l101.mp4"
    /**
     * The cached file is named by MD5Utils.encrypt of the URL inside App.videoCache. It is
     * computed on each access, so it follows App.videoCache.
     */
    private val cached get() = File(App.videoCache, MD5Utils.encrypt(video))

    /** Android starts the app's FileDownloader service when it binds it; the host is told which binder that gives. */
    @Before
    fun downloadService() {
        val intent = Intent(app, FileDownloadService.SeparateProcessService::class.java)
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java, intent).create().get()
        // Robolectric does not start a service on bind. The service is built here and its binder
        // registered, so bindService hands that binder back.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FileDownloadService.SeparateProcessService::class.java), service.onBind(intent))
        // Grants the read and write permissions the app asks for before writing to the cache.
        shadowOf(app).grantPermissions(*BaseActivity.readWriteImagePermission())
        App.videoCache = ""
        App.saveToken(TOKEN)
        // a fresh process: the download manager reads this test's database
        DownloadTaskManager::class.java.getDeclaredField("sManager").apply { isAccessible = true }.set(null, null)
    }

    /** The cache overview of certificate 1, as the learn tab's download button opens it once the certificate is cached. */
    private fun overview(): CourseCacheActivity {
        App.cert_bean = null
        cacheCert(1, null)
        // cert_bean is cleared first, so this wait only passes once cacheCert has set it again.
        waitUntil { App.cert_bean != null }
        return open(CourseCacheActivity::class.java, Intent().putExtra("playable", true).putExtra("isContinue", false))
    }

    /**
     * Needs the holder already bound. Callers wait for it or use a list that is laid out.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    /** The first section's cache, as the overview opens it. */
    private fun section(): AddCacheActivity {
        val overview = overview()
        waitUntil { overview.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(0) != null }
        overview.findViewById<RecyclerView>(R.id.recycler).row(0).performClick()
        // The section screen is opened from the intent the overview started.
        return open(AddCacheActivity::class.java, nextStarted(overview))
    }

    /** Confirms the notice dialog [tag], once it shows [text]. */
    private fun FragmentActivity.confirm(tag: String, text: String = "") {
        // Looked up afresh on each call, since the dialog appears only after the click returns.
        val dialog = { (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog }
        waitUntil { dialog()?.isShowing == true && texts(dialog()!!.window!!.decorView).any { it.contains(text) } }
        dialog()!!.findViewById<View>(R.id.positive).performClick()
    }

    /** One test: the library's download service and its callbacks outlive a test, as they would a screen. */
    @Test
    fun filesAreFetchedIntoTheCacheCountedPlayedFromThereDeletedAndARunningDownloadPausedResumedOrDeleted() {
        // the player's sheet: off Wi-Fi the app asks to allow downloads on this network
        val player = open(CourseLearningNewActivity::class.java, Intent().putExtra("cert_id", 1).putExtra("course_id", 1)
            .putExtra("learn_type", CERT).putExtra("lecture_id", 101).putExtra("is_continue", true).putExtra("course_type", 2))
        // The audio view and a non-empty result must both be in before the download button can be
        // tapped.
        waitUntil { player.audio_learn?.v != null && player.result.isNotEmpty() }
        player.audio_learn!!.v!!.findViewById<View>(R.id.tv_download).performClick()
        val sheet = { player.supportFragmentManager.findFragmentByTag("audio_play_list") as AudioPlayerBSDialogNewFragment? }
        waitUntil { sheet()?.dialog?.isShowing == true }
        assertTrue(texts(sheet()!!.v).any { it.startsWith("离线缓存 (剩余") })
        // The op control of the first row starts that lecture's download.
        sheet()!!.v.findViewById<RecyclerView>(R.id.recycler).row(0).findViewById<View>(R.id.op).performClick()
        val allow = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(allow.window!!.decorView).contains("当前网络环境不允许下载视频哦,是否设置允许并下载"))
        // The positive button saves ALLOW_DOWNLOAD and queues the task, which the wait and toast
        // below confirm.
        allow.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { prefs.getBoolean(Const.SP.ALLOW_DOWNLOAD, false) }
        waitForToast("下载任务添加成功")
        // From the sheet it is the .mp3 form of the URL that lands in the cache.
        waitUntil { File(App.videoCache, MD5Utils.encrypt(video.replace(".mp4", ".mp3"))).exists() }
        sheet()!!.v.findViewById<View>(R.id.tv_check_cache).performClick()
        assertEquals(CourseCacheActivity::class.java.name, nextStarted(player).component!!.className)

        // a section's cache: off Wi-Fi the screen asks first
        val add = section()
        // fl_head opens the list of files that can be added.
        add.findViewById<View>(R.id.fl_head).performClick()
        add.findViewById<RecyclerView>(R.id.recycler_add).row(0).findViewById<View>(R.id.op).performClick()
        // This screen asks through its own download dialog even though ALLOW_DOWNLOAD was already
        // saved above.
        add.confirm("download", "当前不是wifi网络环境")
        waitUntil { cached.exists() }
        // The cached file holds exactly the body the server sent for that path.
        assertEquals("stand-in file files/l101.mp4", cached.readText())
        // Both finished downloads, video and audio, are recorded in the downloaded_tasks_manger
        // table.
        assertEquals(setOf(video, video.replace(".mp4", ".mp3")), DBController(app).getAllTasks("downloaded_tasks_manger").map { it.url }.toSet())

        val overview = overview()
        // The overview counts one video and one audio for the certificate.
        waitUntil { texts(overview.window.decorView).contains("1个视屏/1个音频") }
        assertTrue(overview.findViewById<TextView>(R.id.tv_space_info).text.endsWith("GB"))
        val again = section()
        val files = again.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { texts(files).containsAll(listOf("音频", "视频", "1.1 会计要素")) }
        files.row(0).performClick()
        val played = nextStarted(again)
        assertEquals(CourseLearningNewActivity::class.java.name, played.component!!.className)
        // Playing a cached file passes the certificate, course, lecture and course type ids to the
        // player.
        assertEquals(listOf(1, 1, 101, 2), listOf("cert_id", "course_id", "lecture_id", "course_type").map { played.getIntExtra(it, 0) })

        again.findViewById<View>(R.id.tv_right).performClick()
        again.findViewById<View>(R.id.tv_delete).performClick()
        // Delete with nothing selected only shows a toast.
        waitForToast("请勾选要删除的文件")
        again.findViewById<View>(R.id.tv_select_all).performClick()
        again.findViewById<View>(R.id.tv_delete).performClick()
        again.confirm("notice")
        // The file is already gone right after confirming, since this check does not wait.
        assertFalse(cached.exists())
        waitUntil { texts(files).contains("暂无缓存") }

        again.findViewById<View>(R.id.fl_head).performClick()
        val all = again.findViewById<RecyclerView>(R.id.recycler_add)
        val manager = DownloadTaskManager.getInstance(app)
        // Counts the file requests so far, to tell later when the held request has been answered.
        val fetched = server.requests("files/l101.mp4").size
        var downloads: DownloadingActivity
        synchronized(server) { // the server does not answer yet: the download stays running
            all.row(0).findViewById<View>(R.id.op).performClick()
            again.confirm("download")
            val caching = open(CourseCacheActivity::class.java)
            // A count of 1 shows the download held by the unanswered request.
            waitUntil { caching.findViewById<TextView>(R.id.tv_cacheing_num)?.text == "1" }
            (caching.findViewById<View>(R.id.tv_cacheing_num).parent as View).performClick()
            downloads = open(DownloadingActivity::class.java, nextStarted(caching))
            val rows = downloads.findViewById<RecyclerView>(R.id.recycler)
            waitUntil { texts(rows).containsAll(listOf("1.1 会计要素", "视频")) }
            // Tapping a running item pauses it, and the library then reports paused for that
            // task's id and path.
            rows.row(0).findViewById<View>(R.id.ll_item).performClick()
            // manager.get(0) is the one running task counted above.
            val model = manager.get(0)
            waitUntil { FileDownloader.getImpl().getStatus(model.id, model.path) == FileDownloadStatus.paused }
            assertTrue(texts(rows).contains("已暂停"))
        }
        // the paused connection ends once the server has answered it
        waitUntil { server.requests("files/l101.mp4").size > fetched }
        // Sleeps a second after the held request has been answered, before tapping to resume.
        Thread.sleep(1000)
        downloads.findViewById<RecyclerView>(R.id.recycler).row(0).findViewById<View>(R.id.ll_item).performClick()
        // Resuming completes the file and leaves no tasks in the manager.
        waitUntil { cached.exists() && manager.taskCounts == 0 }

        synchronized(server) {
            again.findViewById<View>(R.id.tv_cache_all_video).performClick()
            // Cache-all offers only what is not cached yet, naming the count and size of those
            // files.
            again.confirm("makeSure", "缓存1个文件\n共1.00MB") // what is not cached yet: lecture 102's video
            // The server is held, so this single task stays running until it is deleted.
            waitUntil { manager.taskCounts == 1 }
            downloads = open(DownloadingActivity::class.java)
            downloads.findViewById<View>(R.id.tv_right).performClick()
            downloads.findViewById<View>(R.id.tv_delete).performClick()
            // Deleting with no task selected also only shows a toast.
            waitForToast("请勾选需要删除的任务")
            downloads.findViewById<View>(R.id.cb_select_all).performClick()
            downloads.findViewById<View>(R.id.tv_delete).performClick()
            downloads.confirm("delete")
            waitUntil { manager.taskCounts == 0 }
            // Deleting the task also empties the vedio_tasks_manger table.
            assertTrue(DBController(app).getAllTasks("vedio_tasks_manger").isEmpty())
        }
    }
}
