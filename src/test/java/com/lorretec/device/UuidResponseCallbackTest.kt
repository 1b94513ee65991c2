/*
 * Drives UuidResponseCallback through real OkHttp calls to a local MockWebServer and checks what
 * it reports and keeps. A quoted uuid in the body must be reported true exactly once and saved
 * both in the key-value store and in RequestState. An empty value, a cut-off body or a dropped
 * connection must report false and save nothing.
 */
package com.lorretec.device

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UuidResponseCallbackTest {

    /** Makes a real call to a local server answering [body] (or dropping the connection) and returns what the callback reported. */
    private fun call(body: String?): List<Boolean> {
        val server = MockWebServer()
        server.enqueue(if (body == null) MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AT_START) else MockResponse().setBody(body))
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        val results = LinkedBlockingQueue<Boolean>()
        OkHttpClient().newCall(Request.Builder().url(server.url("/uuid")).build()).enqueue(UuidResponseCallback { results.add(it) })
        // Waits up to ten seconds for the first report; the !! fails the test when none comes.
        val reported = listOf(results.poll(10, TimeUnit.SECONDS)!!)
        server.shutdown()
        // A short second poll catches a duplicate report, which would make the list longer than
        // one.
        return reported + listOfNotNull(results.poll(100, TimeUnit.MILLISECONDS))
    }

    @Test
    fun aUuidInTheBodyIsStoredAndReportedOnce() {
        assertEquals(listOf(true), call("data { uuid: \"4f6c-11\" }"))
        assertEquals("4f6c-11", KeyValueStore.getInstance("ohads_arkengine_data").mmkv!!.getString("RESPONSE_UUID", null))
        assertEquals("4f6c-11", RequestState.responseUuid)
    }

    @Test
    fun anEmptyUuidABadBodyAndAFailedCallReportFalse() {
        // Cleared first, since a uuid left by the other test would make the last check
        // meaningless.
        RequestState.responseUuid = null
        assertEquals(listOf(false), call("data { uuid: \"\" }"))
        assertEquals(listOf(false), call("data { uuid: "))
        assertEquals(listOf(false), call(null))
        assertEquals(null, RequestState.responseUuid)
    }
}
