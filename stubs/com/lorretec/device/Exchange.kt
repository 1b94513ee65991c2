// Stand-in for the HTTP client's exchange and transmitter: one request/response pair over a codec, and its completion.
package com.lorretec.device

import java.io.IOException
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.ForwardingSource
import okio.Sink
import okio.Source
import okio.Timeout

class Exchange(
    val transmitter: Transmitter,
    val call: Call,
    val eventListener: EventListener,
    val codec: Http1Codec
) {
    fun connection(): RealConnection? = codec.connection()

    /** A failed connection is not trusted with further exchanges. */
    fun trackFailure(e: IOException) {
        codec.connection()?.noNewExchanges()
    }

    @Throws(IOException::class)
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder? {
        try {
            return codec.readResponseHeaders(expectContinue)
        } catch (e: IOException) {
            eventListener.responseFailed(call, e)
            trackFailure(e)
            throw e
        }
    }

    /** Writes straight to the codec; closing ends the request but leaves the socket open. */
    fun createRequestBody(request: Request, duplex: Boolean): Sink = object : Sink {
        private var closed = false

        override fun write(source: Buffer, byteCount: Long) = codec.sink.write(source, byteCount)

        override fun flush() = codec.sink.flush()

        override fun timeout(): Timeout = codec.sink.timeout()

        // Closing does not compare the bytes written with the content length, unlike OkHttp, which
        // throws a ProtocolException on a mismatch.
        override fun close() {
            if (closed) return
            closed = true
            transmitter.exchangeMessageDone(this@Exchange, true, false, null)
        }
    }

    /** Reports the response done once, when the body is exhausted or closed. */
    inner class ResponseBodySource(delegate: Source, private val contentLength: Long) : ForwardingSource(delegate) {
        private var bytesReceived = 0L
        private var completed = false

        /**
         * Reading after close or past the content length does not throw here, unlike OkHttp.
         */
        override fun read(sink: Buffer, byteCount: Long): Long {
            val read = delegate.read(sink, byteCount)
            if (read == -1L) {
                complete()
                return -1L
            }
            bytesReceived += read
            if (bytesReceived == contentLength) complete()
            return read
        }

        override fun close() {
            super.close()
            complete()
        }

        private fun complete() {
            if (completed) return
            completed = true
            transmitter.exchangeMessageDone(this@Exchange, false, true, null)
        }
    }
}

class Transmitter {
    private var requestDone = false
    private var responseDone = false

    /** Returns [e]. Once both messages are done, a connection that takes no new exchanges is closed. */
    fun exchangeMessageDone(exchange: Exchange, requestDone: Boolean, responseDone: Boolean, e: IOException?): IOException? {
        if (requestDone) this.requestDone = true
        if (responseDone) this.responseDone = true
        if (this.requestDone && this.responseDone) {
            val connection = exchange.connection()
            if (connection != null && connection.noNewExchanges) connection.socket.close()
        }
        return e
    }
}
