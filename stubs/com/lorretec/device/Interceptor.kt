// Stand-in for the HTTP client's interceptor chain: just enough to hand an exchange and its request to an interceptor.
package com.lorretec.device

import java.io.IOException
import okhttp3.Request
import okhttp3.Response

interface Interceptor {
    @Throws(IOException::class)
    fun intercept(chain: Chain): Response

    /**
     * Empty here, unlike OkHttp's Chain with request() and proceed().
     */
    interface Chain
}

class RealInterceptorChain(val exchange: Exchange?, val request: Request) : Interceptor.Chain
