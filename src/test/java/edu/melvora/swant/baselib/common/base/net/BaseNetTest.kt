/*
 * Checks that, with BaseNet.SERVER set as a system property, BaseNet's OkHttp client sends a
 * request for the app's own host to that server instead. The path and query must both arrive
 * there.
 */
package edu.melvora.swant.baselib.common.base.net

import okhttp3.Interceptor
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import stubserver.PlatformServer

class BaseNetTest {
    /**
     * A server is started for each test instance and stopped in stop().
     */
    private val server = PlatformServer.start()

    private val net = object : BaseNet() {
        // Only okHttpClient is used here, so getRetrofit just throws; the interceptor passes each
        // request through unchanged.
        override fun getRetrofit(url: String): Retrofit = throw UnsupportedOperationException()
        override fun getInterceptor() = Interceptor { it.proceed(it.request()) }
    }

    @After
    fun stop() {
        // The property is cleared so that later tests in the same JVM are not sent to this server.
        System.clearProperty(BaseNet.SERVER)
        server.stop()
    }

    @Test
    fun requestsToTheAppsOwnAddressesReachTheSettingsServerWithPathAndQuery() {
        System.setProperty(BaseNet.SERVER, server.url())
        val response = net.okHttpClient.newCall(
            Request.Builder().url("https://api.example/mv2/version/check?version=3.0.6&platform=android").build()
        ).execute()
        assertEquals(200, response.code)
        assertTrue(response.body!!.string().contains("\"status\":1"))
        // single() also checks that exactly one request reached the server.
        val received = server.requests("mv2/version/check").single()
        assertEquals("3.0.6", received.params["version"])
        assertEquals("android", received.params["platform"])
    }
}
