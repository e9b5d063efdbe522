package auth

/**
 * Hooks for tracing auth and crypto steps. Both are currently no-ops.
 */
object AuthLogger {

    /** Records a step with its message. */
    fun logStep(step: String, message: String) {
    }

    /** Records a failed step with its reason. */
    fun logFailure(step: String, reason: String) {
    }
}
