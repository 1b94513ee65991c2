// Stand-in for the HTTP client's small helpers: header comparison and the shared empty body.
package com.lorretec.device

import okhttp3.ResponseBody

object HeaderUtils {
    fun equalsIgnoreCase(a: String?, b: String?): Boolean = a.equals(b, ignoreCase = true)
}

object Utils {
    val EMPTY_RESPONSE: ResponseBody = okhttp3.internal.EMPTY_RESPONSE
}
