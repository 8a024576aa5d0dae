/*
 * Runs HttpHelper against a JDK HttpServer on loopback. Each path answers with a fixed JSON
 * envelope of code, message and data. The tests check how that envelope maps to ResultCall
 * Success, SuccessRaw or Failure. They also check that the HttpListener set on TinsEquips sees
 * every response and, by returning false, can turn a success into a failure.
 */
package com.oblarix.core.api_helper

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.oblarix.core.jin_equips.TinsEquips
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.xutils.x
import java.net.InetSocketAddress

/** HttpHelper against a loopback responder that answers each path with a fixed envelope. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpHelperTest {
    class Bean(val name: String)

    private val bodies = mapOf(
        "/bean" to """{"code":200,"message":"ok","data":{"name":"Ann"}}""",
        "/empty" to """{"code":200,"message":"saved","data":{}}""",
        "/denied" to """{"code":500,"message":"wrong password","data":null}""",
    )
    /**
     * Port 0 lets the system choose a free port; the requests read it back from
     * server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        bodies.forEach { (path, body) ->
            createContext(path) { ex ->
                ex.requestBody.readBytes()
                val bytes = body.toByteArray()
                // Declares the exact body length, so the client reads a complete body with no
                // chunking.
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
        }
    }
    private val seen = mutableListOf<String>()
    private var allow = true

    @Before
    fun setUp() {
        server.start()
        // xUtils is set up with the application before any request is made.
        x.Ext.init(RuntimeEnvironment.getApplication())
        TinsEquips.instance.setHttpListener(object : HttpListener {
            override fun onListener(url: String, mEntity: DataFrameEntity): Boolean {
                // Entries look like "bean:200": the last path segment and the envelope code.
                seen += "${url.substringAfterLast('/')}:${mEntity.code}"
                return allow
            }
        })
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * The answer is delivered through the main looper, so the loop idles it every 10 ms until a
     * result lands or 10 s pass. On timeout the !! fails the test.
     */
    private fun <T> call(path: String, send: HttpHelper.((ResultCall<out T, Error>) -> Unit) -> Unit): ResultCall<out T, Error> {
        var result: ResultCall<out T, Error>? = null
        HttpHelper.newInstance().url("http://127.0.0.1:${server.address.port}$path").addParam("k", "v").send { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    @Test
    fun envelopeDecidesTheOutcome() {
        val bean = call<Bean>("/bean") { post(null, ClazzParse<Bean>(Bean::class.java), it) }
        assertEquals("Ann", (bean as ResultCall.Success).value.name)

        val failure = call<Bean>("/denied") { post(null, ClazzParse<Bean>(Bean::class.java), it) }
        val error = (failure as ResultCall.Failure).error
        assertEquals(500, error.code)
        assertEquals("wrong password", error.msg)

        // An empty data gives the raw success: "" for a bean, the server's message for a string.
        assertEquals("", (call<Bean>("/empty") { post(null, ClazzParse<Bean>(Bean::class.java), it) } as ResultCall.SuccessRaw).mRaw)
        assertEquals("saved", (call<String>("/empty") { postString(null, true, it) } as ResultCall.SuccessRaw).mRaw)

        // The listener runs once per response and in call order, including the 500 failure.
        assertEquals(listOf("bean:200", "denied:500", "empty:200", "empty:200"), seen)
    }

    @Test
    fun listenerCanTurnSuccessIntoFailure() {
        allow = false
        val result = call<Bean>("/bean") { post(null, ClazzParse<Bean>(Bean::class.java), it) }
        assertTrue(result is ResultCall.Failure)
        // The failure made by the veto carries the envelope's own code, 200.
        assertEquals(200, (result as ResultCall.Failure).error.code)
    }

    @Test
    fun dismissedLoadingAnswersOnce() {
        // With an activity, post shows a loading dialog, and the test cancels that dialog at once.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<ResultCall<out Bean, Error>>()
        HttpHelper.newInstance().url("http://127.0.0.1:${server.address.port}/bean").addParam("k", "v")
            .post(activity, ClazzParse<Bean>(Bean::class.java)) { results += it }
        ShadowDialog.getLatestDialog().cancel()
        val end = System.currentTimeMillis() + 2_000
        // The loop waits the full 2 s, so a late second answer would be counted in results.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(1, results.size)
    }
}
