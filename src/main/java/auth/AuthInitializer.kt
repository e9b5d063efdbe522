/*
 * Delegates to SessionManager with reconciliation on and returns whatever refreshSession returns.
 */
package auth

/** Clears stored admin sessions that are no longer valid, before the session role is read. */
object AuthInitializer {
    fun initialize() = SessionManager.refreshSession(reconcileSession = true)
}
