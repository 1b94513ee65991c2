/*
 * An HTTP callback that reports through callback whether the response carried a UUID. It parses
 * the body text as a text-format DataMessage. A non-empty uuid is saved under RESPONSE_UUID in a
 * key-value store and in RequestState before it reports true. The completed flag lets only the
 * first of onFailure or onResponse report, and a failure reports false.
 */
package com.lorretec.device

import java.io.ByteArrayInputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UuidResponseCallback(private val callback: BooleanCallback) : Callback {

    private var completed = false

    override fun onFailure(call: Call, e: IOException) {
        if (!completed) {
            completed = true
            callback(false)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!completed) {
            completed = true
            var success = false

            // Any parse or storage error leaves success false, but callback still runs exactly
            // once below.
            try {
                // string() reads the whole body. A null body skips parsing and reports false.
                val s = response.body?.string()
                if (s != null) {
                    val builder = DataMessage.newBuilder()
                    val parser: ProtoParser = TextProtoParser()
                    parser.merge(ByteArrayInputStream(s.toByteArray(Charsets.UTF_8)), builder)
                    val message = builder.build()
                    val uuid = message.data.uuid
                    // An empty uuid counts as a failure and leaves the stored value unchanged.
                    if (uuid.length > 0) {
                        KeyValueStore.getInstance("ohads_arkengine_data").putString("RESPONSE_UUID", uuid)
                        RequestState.responseUuid = uuid
                        success = true
                    }

                }
            } catch (th: Throwable) {
            }

            callback(success)
        }
    }
}
