/*
 * Uploads local files to Alibaba Cloud OSS with temporary credentials fetched from a server, then
 * reports the outcome to the view. getAccessKeyAndUpdateFiles either reuses the cached keyEntity
 * or fetches a new one, then calls updateFiles, which starts one background thread that uploads
 * the single file and each pending list item in turn. The OSS client is built on first read of oss
 * from keyEntity and endpoint, and endpoint is set from keyEntity's host just before each upload.
 * Each successful upload writes its public URL back into its FileInfo, and that URL is what marks
 * the item as done.
 */
package edu.melvora.swant.common.ossupdater

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.OssAccessKeyEntity

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.common.bean.FileInfo

/**
 * mView is cast to Context when the client is built, so the view must also be a Context.
 */
open class OssUpdatePresenter(var mView: OssUpdateView, var sourceId: Int, var detailId: Int) : BasePresenter() {
    /**
     * Credentials from the server; null until the first fetch, and its expire value is compared
     * with System.currentTimeMillis, so it is read as epoch milliseconds.
     */
    var keyEntity: OssAccessKeyEntity? = null
    var endpoint: String? = null
    /**
     * Built on first read and then kept; while keyEntity or endpoint is missing it stays null and
     * is retried on the next read, and it is never rebuilt for a later endpoint.
     */
    var oss: OSS? = null
        get() {
            if (field == null) {
                field = initOss()
            }
            return field
        }

    private fun initOss(): OSS? {
        if (keyEntity != null && !TextUtils.isEmpty(endpoint)) {
            val credentialProvider: OSSCredentialProvider = object : OSSFederationCredentialProvider() {
                // The token is built from keyEntity when requested, not when the client is built,
                // so it uses whatever keyEntity holds at that moment.
                override fun getFederationToken(): OSSFederationToken {
                    return OSSFederationToken(keyEntity?.accessKeyId, keyEntity?.accessKeySecret, keyEntity?.securityToken, keyEntity?.expiration)
                }
            }
            val conf = ClientConfiguration()
            conf.connectionTimeout = 15 * 1000 // 连接超时，15秒
            conf.socketTimeout = 15 * 1000 // socket超时，15秒
            conf.maxConcurrentRequest = 5 // 最大并发请求数，5个
            conf.maxErrorRetry = 2 // 失败后最大重试次数，2次
            return OSSClient(mView as Context, endpoint, credentialProvider, conf)
        }
        return null
    }

    /**
     * 获取token：当存在keyEntity时，如果expire不大于0，或距离expire还有超过10秒，将不获取新的token而直接上传，否则就去拿新的token
     */
    fun getAccessKeyAndUpdateFiles(single: FileInfo? = null, images: List<FileInfo>? = null) {
        keyEntity?.let {
            // For example, expire = now + 5000 fails the 10-second margin and a new key is
            // fetched, while expire = 0 reuses the cached one; expire!! throws if it is null.
            if (it.expire!! <= 0 || it.expire!! - System.currentTimeMillis() > 10 * 1000) {
                updateFiles(single, images)
                return
            }
        }
        Net.getInstance().apiService
                .getOssKey("https://oss-service.example/oss", sourceId, detailId)
                .compose(RxUtil.applySchedulers())
                .subscribe(object : NESubscriber<BR<OssAccessKeyEntity>>(mView) {
                    override fun onSuccess(t: BR<OssAccessKeyEntity>?) {
                        // If the response has no data, nothing is uploaded and the view gets a
                        // failure with dismiss true.
                        keyEntity = t?.data
                        if (keyEntity == null) {
                            mView.onUpdatefaild("文件上传失败", true)
                            return
                        }
                        Log.d("oss key", "${keyEntity?.accessKeyId}")

                        updateFiles(single, images)
                    }
                })
    }

    fun updateFiles(single: FileInfo?, images: List<FileInfo>?) {
        // Uploads run on this thread because each one blocks in waitUntilFinished; mView callbacks
        // are not posted to the main thread here.
        Thread {
            when {
                single?.type != null && single.type!! > 0 -> asyncUploadFile(single, images)
            }
            images?.let {
                if (it.isNotEmpty()) {
                    // Only items with a positive type and no URL yet are uploaded, so a repeated
                    // call skips finished items; a null type throws.
                    it.forEach { item -> item.let { if (item.type!! > 0 && item.url.isNullOrEmpty()) asyncUploadFile(item, images) } }
                }
            }
        }.start()
    }

    private fun asyncUploadFile(single: FileInfo, multi: List<FileInfo>?) {
        // For dir "a/", registration id "r", time 1000 and fileName "x.jpg" the object key is
        // "a/r_1000.x.jpg".
        val pathSub = "${keyEntity?.dir}${App.registration_id}_${System.currentTimeMillis()}.${single.fileName}"
        val bucketName = getBucketName(keyEntity?.host)
        endpoint = getEndPoint(keyEntity?.host)
        Log.d("oss bucket", "${bucketName}_${endpoint}")

// 构造上传请求。
        var put = PutObjectRequest(bucketName, pathSub, single.absPath)

// 异步上传时可以设置进度回调。
        put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
            Log.d("oss PutObject", "currentSize: $currentSize totalSize: $totalSize")
        }
        var task: OSSAsyncTask<PutObjectResult>? = null
        // If oss is null, nothing is uploaded and the view is never notified.
        task = oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                Log.d("oss onSuccess", "uploadFilePath:${request?.uploadFilePath}")
                val uploadPath = "${keyEntity?.fileUrl}$pathSub"
                Log.d("oss onSuccess", uploadPath)

                single.url = uploadPath
                // With no list, one success is enough; otherwise every positive-type list item
                // must already have a URL.
                if (multi == null || allSuccess(multi))
                    mView.onUpdateSuccess()
                else if (multi.lastOrNull { it.type > 0 } == single)
                    mView.onUpdatefaild("文件上传失败", true)
            }

            override fun onFailure(request: PutObjectRequest?, clientException: com.alibaba.sdk.android.oss.ClientException?, serviceException: ServiceException?) {
                Log.d("oss onFailure", "")
                // With a list, dismiss is true only when the failed file is the list's final
                // element, whatever its type.
                if (multi == null)
                    mView.onUpdatefaild("文件上传失败", true)
                else
                    mView.onUpdatefaild("文件上传失败", multi.indexOf(single) == multi.size-1)
                // 请求异常。
                if (clientException != null) {
                    // 本地异常，并打印异常。
                    clientException.printStackTrace()
                }
                if (serviceException != null) {
                    // 服务异常。
                    Log.e("oss ErrorCode", serviceException.errorCode)
                    Log.e("oss RequestId", serviceException.requestId)
                    Log.e("oss HostId", serviceException.hostId)
                    Log.e("oss RawMessage", serviceException.rawMessage)
                }
            }
        })
        // Blocking here makes uploads run one after another, so allSuccess sees the URLs of
        // earlier uploads.
        task?.waitUntilFinished()
    }
}
