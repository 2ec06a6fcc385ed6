/*
 * Tests the ID photo and the certificate data form, with the NumericAddresses shadow configured
 * for the class. The first case runs the whole flow: the certificate detail's fill button starts
 * IDCardRecognitionActivity with request code 1, and a picked photo is recognised. That starts
 * CertApplyActivity with the name, pinyin and ID number filled and the photo's URL. The form asks
 * for each missing field in turn by toast, takes a photo cropped at 295 by 413 through
 * ClipImageActivity and a region from CityPickerActivity2, and its submit sends an audit request.
 * The other cases recreate the pages to check that their state survives; the last one restores the
 * server with freshServer.
 */
package com.norrinix.ykt.mvp.view.apply

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.exam.ALL_RIGHT
import com.norrinix.exam.freshServer
import com.norrinix.exam.sit
import com.norrinix.ykt.App
import com.norrinix.ykt.RequestCode
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.mvp.view.pointsmall.NumericAddresses
import com.norrinix.ykt.mvp.view.pointsmall.choose
import com.norrinix.ykt.mvp.view.pointsmall.picture
import com.norrinix.ykt.wiget.address.CityPickerActivity2
import edu.melvora.swant.image.clip.ClipImageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The ID photo and certificate data: IDCardRecognitionActivity, CertApplyActivity, the crop and the region. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NumericAddresses::class])
class IDCardRecognitionActivityTest : AppTestBase() {

    /**
     * Opens the detail of certificate 1.
     */
    private fun detail() = open(CertificateDetialActivity::class.java, Intent().putExtra("cert_id", 1))

    /** Starts the page [from] asked for with [requestCode], as Android would. */
    private fun <T : Activity> started(from: Activity, type: Class<T>, requestCode: Int): T {
        // Pops the next start made for a result, checks its class and request code, and opens that
        // activity with the same intent.
        val asked = shadowOf(from).nextStartedActivityForResult
        assertEquals(listOf(type.name, requestCode), listOf(asked.intent.component!!.className, asked.requestCode))
        return open(type, asked.intent)
    }

    private fun submitShows(form: Activity, toast: String) {
        form.findViewById<View>(R.id.bt_submit).performClick()
        waitForToast(toast)
    }

    @Test
    fun aRecognisedPhotoFillsTheFormWhoseCroppedPhotoAndRegionGoToAuditAndTheCertificateShowsItUnderAudit() {
        App.token = TOKEN
        sit(0, ALL_RIGHT)
        val cert = detail()
        val fill = cert.findViewById<TextView>(R.id.bt_blue)
        // The detail button must read 填写信息 before it is tapped.
        waitUntil { fill.text == "填写信息" }
        fill.performClick()
        val id = started(cert, IDCardRecognitionActivity::class.java, 1)
        // The ID page receives accredit_id and certType, both 1, from the detail's intent.
        assertEquals(listOf(1, 1), listOf(id.accredit_id, id.certType))
        // Submitting without a photo only shows the toast.
        submitShows(id, "请选择合适的证件照")

        // Both media-read permissions are granted before the picture is chosen from the bottom
        // sheet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        id.findViewById<View>(R.id.iv).performClick()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.tv_select)!!.performClick()
        choose(id, picture("me.png"))
        // Runs one second of main-looper time, so work delayed after the pick has run before
        // submitting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        id.findViewById<View>(R.id.bt_submit).performClick()
        // The wait ends once recognition has started the form.
        waitUntil { shadowOf(id).peekNextStartedActivityForResult() != null }
        val form = started(id, CertApplyActivity::class.java, 1)
        // The form is filled with the recognised name, pinyin and ID number.
        assertEquals(listOf("张三", "ZHANG SAN", "110105199001011234"), listOf(R.id.et_name, R.id.et_py, R.id.et_idcard).map { form.findViewById<EditText>(it).text.toString() })
        // The picture extra is a URL whose bytes equal the chosen file.
        assertEquals(picture("me.png").readBytes().toList(), java.net.URL(form.intent.getStringExtra("picture")).readBytes().toList())

        form.findViewById<EditText>(R.id.et_name).setText("")
        submitShows(form, "请输入您的姓名")
        form.findViewById<EditText>(R.id.et_name).setText("张三")
        // The recognised photo does not satisfy the form: it keeps asking for a photo until one is
        // cropped below.
        submitShows(form, "请选择证件照")
        // The clip menu action starts ACTION_PICK. Its album result makes the form start
        // ClipImageActivity with request code 2030 and aspect 295 by 413, whose result is fed
        // back.
        shadowOf(form).clickMenuItem(R.id.action_clip_image)
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("album.png"))))
        val clip = started(form, ClipImageActivity::class.java, 2030)
        assertEquals(listOf(295, 413), listOf(clip.intent.getIntExtra("aspectX", 0), clip.intent.getIntExtra("aspectY", 0)))
        clip.findViewById<View>(R.id.tv_clip_ok).performClick()
        shadowOf(form).receiveResult(clip.intent, shadowOf(clip).resultCode, shadowOf(clip).resultIntent)

        // Checks then go on in order: region, detailed address, phone.
        submitShows(form, "请选择您所在的区域")
        form.findViewById<View>(R.id.tr_area).performClick()
        val region = shadowOf(form).nextStartedActivityForResult
        assertEquals(CityPickerActivity2::class.java.name, region.intent.component!!.className)
        // The region picker's result fills et_area with its address text.
        shadowOf(form).receiveResult(region.intent, Activity.RESULT_OK, Intent().putExtra("result", "110000_110100_110105").putExtra("address", "北京市 北京市 朝阳区"))
        assertEquals("北京市 北京市 朝阳区", form.findViewById<EditText>(R.id.et_area).text.toString())
        submitShows(form, "请填写您的详细地址信息")
        form.findViewById<EditText>(R.id.et_address).setText("建国路1号")
        submitShows(form, "请填写手机号码")
        form.findViewById<EditText>(R.id.et_phone).setText("13800000000")
        form.findViewById<View>(R.id.bt_submit).performClick()
        waitUntil { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val audit = server.requests("mv2/user/cert/audit").single().params
        // area is the district code, the last part of 110000_110100_110105. province_name is the
        // first word of the address text.
        assertEquals(listOf("1", "110105", "北京市", "建国路1号"), listOf(audit["accredit_id"], audit["area"], audit["province_name"], audit["address"]))
        // The audit photo URL serves the same bytes as the cropped test3.jpg in the external cache
        // directory.
        assertEquals(java.io.File(form.externalCacheDir, "test3.jpg").readBytes().toList(), java.net.URL(audit["photo"]).readBytes().toList())

        // The form's result is fed to the ID page, which passes RESULT_OK on.
        shadowOf(id).receiveResult(form.intent, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(id).resultCode)
        val after = detail()
        // A new detail screen then shows the audit wait text.
        waitUntil { after.findViewById<TextView>(R.id.bt_blue).text == "10个工作日内审核完成" }
    }

    @Test
    fun aRecreatedIdPageKeepsItsCertificateAndPhotoSize() {
        App.token = TOKEN
        val page = screenController(IDCardRecognitionActivity::class.java, Intent().putExtra("accredit_id", 5).putExtra("certType", 2))
        page.recreate()
        // After recreate, the ID page still holds accredit_id 5 and certType 2.
        assertEquals(listOf(5, 2), listOf(page.get().accredit_id, page.get().certType))
    }

    @Test
    fun aCroppedPhotoStillGoesToAuditAfterAnotherPickIsLeftAndTheFormIsRecreated() {
        try {
            App.token = TOKEN
            val screen = screenController(CertApplyActivity::class.java, Intent().putExtra("accredit_id", 1).putExtra("name", "张三")
                .putExtra("name_pinyin", "ZHANG SAN").putExtra("identity_card", "110105199001011234"))
            var form = screen.get()
            shadowOf(form).clickMenuItem(R.id.action_clip_image)
            shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("album.png"))))
            val clip = started(form, ClipImageActivity::class.java, 2030)
            clip.findViewById<View>(R.id.tv_clip_ok).performClick()
            shadowOf(form).receiveResult(clip.intent, shadowOf(clip).resultCode, shadowOf(clip).resultIntent)
            // The first crop's bytes are kept, to compare with what is later sent for audit.
            val cropped = java.io.File(form.externalCacheDir, "test3.jpg").readBytes().toList()
            shadowOf(form).clickMenuItem(R.id.action_clip_image) // a new pick, then back without one
            // The cancelled pick must not drop the photo cropped before it.
            shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)

            form.findViewById<View>(R.id.tr_area).performClick()
            shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("result", "110000_110100_110105").putExtra("address", "北京市 北京市 朝阳区"))
            form = screen.recreate().get() // the photo and region stay
            form.findViewById<EditText>(R.id.et_address).setText("建国路1号")
            form.findViewById<EditText>(R.id.et_phone).setText("13800000000")
            form.findViewById<View>(R.id.bt_submit).performClick()
            waitUntil { form.isFinishing }
            // The last audit request's photo still equals the first crop.
            assertEquals(cropped, java.net.URL(server.requests("mv2/user/cert/audit").last().params["photo"]).readBytes().toList())
        } finally {
            freshServer() // the other case starts from a certificate not yet handed in
        }
    }
}
