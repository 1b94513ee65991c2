/*
 * Gathers a boolean callback type, the last response uuid and a parser interface whose text
 * implementation merges protobuf text format into a builder.
 */
package com.lorretec.device

import com.google.protobuf.Message
import com.google.protobuf.TextFormat
import java.io.InputStream
import java.io.InputStreamReader

typealias BooleanCallback = (Boolean) -> Unit

/** The state of the app's requests: the uuid of the last answer. */
object RequestState {
    var responseUuid: String? = null
}

interface ProtoParser {
    fun merge(input: InputStream, builder: Message.Builder)
}

/** Reads protobuf's text format. */
class TextProtoParser : ProtoParser {
    override fun merge(input: InputStream, builder: Message.Builder) {
        // Reads the stream as UTF-8 and merges into the builder, adding to the fields it already
        // holds rather than clearing them first.
        TextFormat.merge(InputStreamReader(input, Charsets.UTF_8), builder)
    }
}
