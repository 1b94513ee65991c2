// Stand-in for the HTTP client's HTTP/1.1 codec and connection: plain request/response framing over a socket.
package com.lorretec.device

import java.io.IOException
import java.net.ProtocolException
import java.net.Socket
import okhttp3.Headers
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.Request
import okhttp3.internal.http.RequestLine
import okhttp3.internal.http.StatusLine
import okhttp3.internal.http.promisesBody
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.toHostHeader
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Source
import okio.Timeout
import okio.buffer
import okio.sink
import okio.source

class RealConnection(val socket: Socket, val protocol: Protocol) {
    /** Always null: this connection speaks HTTP/1.1 only. */
    val http2Connection: Http2Connection? = null

    var noNewExchanges = false
        private set

    fun noNewExchanges() {
        noNewExchanges = true
    }
}

class Http1Codec(private val connection: RealConnection) {
    private val source: BufferedSource = connection.socket.source().buffer()
    val sink: BufferedSink = connection.socket.sink().buffer()

    fun connection(): RealConnection? = connection

    @Throws(IOException::class)
    fun writeRequestHeaders(request: Request) {
        // Unlike OkHttp, whose HTTP/1.1 codec writes the headers as given and leaves Host and
        // Content-Length to an interceptor, this stub adds them.
        val headers = request.headers.newBuilder()
        if (request.header("Host") == null) headers.add("Host", request.url.toHostHeader())
        val contentLength = request.body?.contentLength() ?: -1L
        if (request.header("Content-Length") == null && contentLength != -1L) {
            headers.add("Content-Length", contentLength.toString())
        }
        sink.writeUtf8("${request.method} ${RequestLine.requestPath(request.url)} HTTP/1.1\r\n")
        for ((name, value) in headers.build()) sink.writeUtf8("$name: $value\r\n")
        sink.writeUtf8("\r\n")
    }

    @Throws(IOException::class)
    fun flushRequest() = sink.flush()

    @Throws(IOException::class)
    fun finishRequest() = sink.flush()

    /** Returns null for a 100 Continue when [expectContinue], so the caller sends the body. */
    @Throws(IOException::class)
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder? {
        val statusLine = StatusLine.parse(source.readUtf8LineStrict())
        val headers = Headers.Builder()
        while (true) {
            val line = source.readUtf8LineStrict()
            if (line.isEmpty()) break
            headers.add(line)
        }
        if (expectContinue && statusLine.code == 100) return null
        return Response.Builder()
            .protocol(statusLine.protocol)
            .code(statusLine.code)
            .message(statusLine.message)
            .headers(headers.build())
    }

    /** 0 when no body is promised, else the Content-Length, or -1 when unknown. */
    fun reportedContentLength(response: Response): Long {
        if (!response.promisesBody()) return 0L
        return response.header("Content-Length")?.toLongOrNull() ?: -1L
    }

    fun openResponseBodySource(response: Response): Source {
        // Chunked Transfer-Encoding is not decoded here, unlike OkHttp, so such a body is read
        // raw.
        val contentLength = reportedContentLength(response)
        // A body of unknown length runs to the end of the stream, which uses up the connection.
        if (contentLength == -1L) connection.noNewExchanges()
        return BodySource(contentLength)
    }

    /** Reads [bytesRemaining] bytes, or to the end of the stream when it is -1. Closing leaves the socket open. */
    private inner class BodySource(private var bytesRemaining: Long) : Source {
        override fun read(sink: Buffer, byteCount: Long): Long {
            if (bytesRemaining == 0L) return -1L
            val toRead = if (bytesRemaining == -1L) byteCount else minOf(byteCount, bytesRemaining)
            val read = source.read(sink, toRead)
            if (read == -1L) {
                if (bytesRemaining != -1L) throw ProtocolException("unexpected end of stream")
                return -1L
            }
            if (bytesRemaining != -1L) bytesRemaining -= read
            return read
        }

        override fun timeout(): Timeout = source.timeout()

        /**
         * Closing early leaves the connection taking new exchanges, unlike OkHttp, which tries to
         * discard the rest and otherwise stops reusing it.
         */
        override fun close() {}
    }
}
