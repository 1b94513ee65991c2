/*
 * Tests CallServerInterceptor against a local MockWebServer over HTTP/1.1. Each test queues one
 * scripted response, sends one request through a hand-built connection, exchange and chain, then
 * checks the returned response, what the server recorded and the connection's state afterwards.
 * The connection field lets tearDown close the socket that send opened.
 */
package com.lorretec.device

import java.net.InetAddress
import java.net.ProtocolException
import java.net.Socket
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.EMPTY_RESPONSE
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class CallServerInterceptorTest {
    private val server = MockWebServer()
    private lateinit var connection: RealConnection

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, which send reads back from server.port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() {
        connection.socket.close()
        server.shutdown()
    }

    /** Sends [request] over a fresh connection the way the client's last interceptor does. */
    private fun send(request: Request, forWebSocket: Boolean = false): Response {
        connection = RealConnection(Socket(server.hostName, server.port), Protocol.HTTP_1_1)
        val call = OkHttpClient().newCall(request)
        val exchange = Exchange(Transmitter(), call, EventListener.NONE, Http1Codec(connection))
        return CallServerInterceptor(forWebSocket).intercept(RealInterceptorChain(exchange, request))
    }

    @Test
    fun getReturnsCodeHeadersAndBody() {
        server.enqueue(MockResponse().addHeader("X-Test", "yes").setBody("hello"))
        val response = send(Request.Builder().url(server.url("/a?b=c")).build())
        assertEquals(200, response.code)
        assertEquals("yes", response.header("X-Test"))
        assertEquals("hello", response.body!!.string())
        // The request line keeps the path and query as written, and an ordinary response leaves
        // the connection open for more exchanges.
        assertEquals("GET /a?b=c HTTP/1.1", server.takeRequest().requestLine)
        assertFalse(connection.noNewExchanges)
    }

    @Test
    fun postSendsBody() {
        server.enqueue(MockResponse().setResponseCode(201).setBody("created"))
        // toRequestBody encodes the string as UTF-8, so the server reads back the same text.
        val response = send(Request.Builder().url(server.url("/")).post("payload".toRequestBody()).build())
        assertEquals(201, response.code)
        assertEquals("created", response.body!!.string())
        val recorded = server.takeRequest()
        assertEquals("POST", recorded.method)
        assertEquals("payload", recorded.body.readUtf8())
    }

    @Test
    fun expectContinueGetsFinalResponse() {
        // This policy makes the server answer 100 Continue before it reads the body; the
        // interceptor must then send the body and return the final 200, not the interim response.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.EXPECT_CONTINUE).setBody("done"))
        val request = Request.Builder().url(server.url("/"))
            .header("Expect", "100-continue")
            .post("payload".toRequestBody())
            .build()
        val response = send(request)
        assertEquals(200, response.code)
        assertEquals("done", response.body!!.string())
        assertEquals("payload", server.takeRequest().body.readUtf8())
    }

    @Test
    fun webSocketUpgradeGetsEmptyBody() {
        server.enqueue(MockResponse().setResponseCode(101))
        // For a websocket upgrade the response gets OkHttp's shared empty body instead of one read
        // from the socket.
        val response = send(Request.Builder().url(server.url("/")).build(), forWebSocket = true)
        assertEquals(101, response.code)
        assertSame(EMPTY_RESPONSE, response.body)
    }

    @Test
    fun noContentWithContentLengthFails() {
        // setBody gives the 204 a Content-Length of 4, which a no-content response may not carry,
        // so the interceptor throws ProtocolException.
        server.enqueue(MockResponse().setResponseCode(204).setBody("oops"))
        assertThrows(ProtocolException::class.java) {
            send(Request.Builder().url(server.url("/")).build())
        }
    }

    @Test
    fun connectionCloseStopsNewExchanges() {
        server.enqueue(MockResponse().addHeader("Connection", "close").setBody("bye"))
        val response = send(Request.Builder().url(server.url("/")).build())
        // The close header marks the connection for no new exchanges before the body is read;
        // reading the body to its end then closes the socket.
        assertTrue(connection.noNewExchanges)
        assertEquals("bye", response.body!!.string())
        assertTrue(connection.socket.isClosed)
    }
}
