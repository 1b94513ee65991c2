/*
 * Adds no view on attach. Instead it reports error 15001 under 6, naming params.vendor, and
 * release does nothing.
 */
package com.lorretec.device

import android.content.Context
import android.view.ViewGroup

class MissingAdapterController(params: ViewParams) : ViewController(params) {
    override fun attachView(context: Context, viewGroup: ViewGroup) {
        reportError(
            6, ErrorResult(15001, "not found adapter, vendor = ${params.vendor}")
        )
    }

    override fun release() {}
}
