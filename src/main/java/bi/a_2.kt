package bi

import java.time.Instant

/** The later (g) and the earlier (i) of two instants. */
object a_2 {
    @JvmStatic fun g(a: Instant, b: Instant): Instant = maxOf(a, b)
    @JvmStatic fun i(a: Instant, b: Instant): Instant = minOf(a, b)
}
