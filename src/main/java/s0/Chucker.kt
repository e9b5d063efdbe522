package s0

import android.content.Context
import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.chuckerteam.chucker.api.RetentionManager
import okhttp3.Interceptor

/** Chucker's collector of the requests it records. */
typealias b_2 = ChuckerCollector

/** How long Chucker keeps what it recorded. */
object e {
    object b_2 {
        val ONE_HOUR = RetentionManager.Period.ONE_HOUR
    }
}

/** Chucker's interceptor, which records the developer's HTTP traffic in its notification. */
class d(private val interceptor: ChuckerInterceptor) : Interceptor by interceptor {
    class a_2(context: Context) {
        private val builder = ChuckerInterceptor.Builder(context)
        fun e(collector: ChuckerCollector) = apply { builder.collector(collector) }
        fun f(maxContentLength: Long) = apply { builder.maxContentLength(maxContentLength) }
        fun g(vararg headerNames: String) = apply { builder.redactHeaders(*headerNames) }
        fun b(alwaysReadResponseBody: Boolean) = apply { builder.alwaysReadResponseBody(alwaysReadResponseBody) }
        fun c() = d(builder.build())
    }
}
