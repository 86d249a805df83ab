package com.example.cx.psofficialvisitor

import android.os.Looper
import com.example.cx.psofficialvisitor.api.ApiService
import com.example.cx.psofficialvisitor.core.SharedPreferUtil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The app's server played by MockWebServer: [replies] maps a path to its JSON, other paths fail with 500. */
abstract class ServerTest {
    val app = RuntimeEnvironment.getApplication()
    val server = MockWebServer()
    val replies = HashMap<String, String>()

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                replies[request.path]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(500)
        }
        SharedPreferUtil.saveSharedValue(ApiService.SERVER_URL, server.url("/").toString())
    }

    @After
    fun stopServer() = server.shutdown()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done], while Rx and Glide work on their own threads. */
    fun until(done: () -> Boolean) {
        repeat(250) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    fun offline() = shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
